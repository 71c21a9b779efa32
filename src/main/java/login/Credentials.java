/*
 * Holds two shared UserCredentials constants: a free-access login and the demo account.
 */
package login;

/**
 * Well known credentials .
 */
public class Credentials {
    
    public static final UserCredentials I_FREE = new UserCredentials("", "");
    public static final UserCredentials DEMO = new UserCredentials("edemo", "demouser");
    
}

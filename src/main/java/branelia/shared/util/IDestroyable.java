/*
 * Declares a single destroy() method for implementing classes to provide.
 */
package branelia.shared.util;

public interface IDestroyable {   
    public void destroy();  
}

/*
 * Value type for a trading account: an id plus a display name that defaults to the id. Equality
 * and hashing use the id alone, so two instances with the same id but different names are equal.
 */
package account;

import utils.S;

public class Account {
    private final String m_account;
    private final String m_name;

    public String account() { return m_account; }
    public String name() { return m_name; }

    public Account( String account) {
        this.m_account = account;
        this.m_name = account;
    }

    public Account(String account, String name) {
        this.m_account = account;
        this.m_name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account other = (Account) o;

        return S.equals(m_account, other.m_account);

    }

    @Override
    public int hashCode() {
        return m_account.hashCode();
    }

    public String toString() {
        return "Account[" + getName() + "]";

    }

    /**
     * Shows the id alone when the name equals it, otherwise id/name: Account("U1") gives U1, while
     * Account("U1","Main") gives U1/Main.
     */
    public String getName() {
        return m_account.equals(m_name) ? m_name : m_account + "/" + m_name;
    }
}

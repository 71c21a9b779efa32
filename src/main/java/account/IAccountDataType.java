/*
 * Character codes naming the kinds of account data that can be requested.
 */
package account;

public interface IAccountDataType {
    char BALANCES = 'B';
    char MARGFUNDSINS = 'F';
    char MARGINS = 'M';
	char MARKET_VALUE = 'K';

}

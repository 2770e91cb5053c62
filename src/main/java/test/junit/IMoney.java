package test.junit;

/**
 * Addition is split by argument type, with one method for a Money and one for a MoneyBag.
 */
interface IMoney {
	// Adds a Money to this IMoney 
	public IMoney addMoney(Money m);
	// Adds a MoneyBag to this IMoney 
	public IMoney addMoneyBag(MoneyBag s);
}

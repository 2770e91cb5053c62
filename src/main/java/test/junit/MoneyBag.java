package test.junit;

/**
 * A collection of amounts, one of the two argument types of IMoney.
 */
class MoneyBag {
}

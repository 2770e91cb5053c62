package test.junit;

/**
 * A single amount, one of the two argument types of IMoney.
 */
class Money {
}

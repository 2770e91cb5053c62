/*
 * Pairs a terminal key with its values and a zero-based index.
 */
package tppt.util;

class TermKeyValues
{
	String termKey;
	String values[];
	int index;

	TermKeyValues(String key)
	{
		termKey = key;
		index = 0;
	}
}

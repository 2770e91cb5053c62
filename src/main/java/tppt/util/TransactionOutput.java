/*
 * Declares OutputResult, which returns results as an array of strings.
 */
package tppt.util;

public interface TransactionOutput
 {

  public String[] OutputResult();

 }

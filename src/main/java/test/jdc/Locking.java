/*
 * Holds an empty constructor and an entry point that does nothing.
 */
package test.jdc;

import java.io.IOException;

public class Locking
{
    public Locking()
    {
    }

    static public void main(String args[]) throws IOException
    {
    }
}

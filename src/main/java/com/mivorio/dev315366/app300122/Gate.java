/*
 * A single yes-or-no check that callers can supply as a condition.
 */
package com.mivorio.dev315366.app300122;

public interface Gate
{
    boolean check();
}

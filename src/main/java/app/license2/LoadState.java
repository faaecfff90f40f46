/*
 * Four constants with no fields or behaviour, in declaration order.
 */
package app.license2;

public enum LoadState
{
    NoDataLoaded,
    InvalidDataLoaded,
    ValidDataLoaded,
    MoasRequestFinished;

    LoadState()
    {
    }
}

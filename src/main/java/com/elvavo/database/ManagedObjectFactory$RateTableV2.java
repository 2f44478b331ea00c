/*
 * Empties the four rate tables: charging rates, exchange rates and the info table of each. Every
 * method deletes all rows of its table without a context and returns how many rows went.
 */
package com.elvavo.database;

/**
 * Clears the rate tables before a new rate sync writes them.
 */
public class ManagedObjectFactory$RateTableV2
{
    /**
     * A null where and null args select every row, so nothing is kept.
     */
    public static int deleteAllChargingRates()
    {
        return ManagedObjectContext.delete(ElvavoTable.ChargingRate, null, null);
    }

    public static int deleteAllChargingRateInfos()
    {
        return ManagedObjectContext.delete(ElvavoTable.ChargingRateInfo, null, null);
    }

    public static int deleteAllExchangeRates()
    {
        return ManagedObjectContext.delete(ElvavoTable.ExchangeRate, null, null);
    }

    public static int deleteAllExchangeRateInfos()
    {
        return ManagedObjectContext.delete(ElvavoTable.ExchangeRateInfo, null, null);
    }
}

/*
 * Maps currency codes to display symbols using a fixed table filled once in a static initializer.
 * For Currency objects whose code is not in the table, it falls back to the platform's US-locale
 * symbol.
 */
package com.velnovel.android.da.common.utilities;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencySymbol
{
   private static Map<String, String> mCurrencyCodeToSymbol = new HashMap<String, String>();

   static
   {
      mCurrencyCodeToSymbol.put("USD", "$");
      mCurrencyCodeToSymbol.put("CAD", "$");
      mCurrencyCodeToSymbol.put("EUR", "\u20ac");
      mCurrencyCodeToSymbol.put("CNY", "\u00a5");
      mCurrencyCodeToSymbol.put("GBP", "\u00a3");
      mCurrencyCodeToSymbol.put("JPY", "\u00a5");
      mCurrencyCodeToSymbol.put("BRL", "R$");
      mCurrencyCodeToSymbol.put("TRY", "\u20ba");
      mCurrencyCodeToSymbol.put("KRW", "\u20a9");
      mCurrencyCodeToSymbol.put("INR", "\u20b9");
      mCurrencyCodeToSymbol.put("THB", "\u0e3f");
      mCurrencyCodeToSymbol.put("VND", "\u20ab");
      mCurrencyCodeToSymbol.put("IDR", "Rp");
   }

   public static String getSymbol(final Currency currency)
   {
      // currency must be non-null. A code missing from the table gets
      // Currency.getSymbol(Locale.US) instead.
      String symbol = getSymbol(currency.getCurrencyCode());

      if (symbol == null)
      {
         symbol = currency.getSymbol(Locale.US);
      }

      return symbol;
   }

   public static String getSymbol(final String currencyCode)
   {
      String symbol = null;

      // Returns null for codes absent from the table, including null. Several codes share a
      // symbol; for example, USD and CAD both map to $.
      if (mCurrencyCodeToSymbol.containsKey(currencyCode))
      {
         symbol = mCurrencyCodeToSymbol.get(currencyCode);
      }

      return symbol;
   }
}

/*
 * Maps an ISO 4217 numeric currency code to its three-letter alphabetic code through one switch,
 * returning an empty string for any number not listed. Every numeric code used by CurrencyFormat
 * has a case here; for example, 840 gives "USD" and 978 gives "EUR".
 */
package com.elvavo.utils;

/**
 * Holds no state, and getCurrencyCode is static, so it is called without an instance.
 */
public class ISO4217Currency {

    /**
     * Get proper ISO 4217 currency units code value
     */
    public static String getCurrencyCode(int value) {

        String currencyCode = "";

        // Case labels ascend numerically and each one ends in break, so no case falls through. A
        // new code only needs a case with a number not already used, because duplicate labels fail
        // to compile.
        switch (value) {
            // Numbers below 100 are matched as plain ints, so 8 here stands for the three-digit
            // form 008.
            case 8:
                currencyCode = "ALL";
                break;
            case 12:
                currencyCode = "DZD";
                break;
            case 32:
                currencyCode = "ARS";
                break;
            case 36:
                currencyCode = "AUD";
                break;
            case 44:
                currencyCode = "BSD";
                break;
            case 48:
                currencyCode = "BHD";
                break;
            case 50:
                currencyCode = "BDT";
                break;
            case 51:
                currencyCode = "AMD";
                break;
            case 52:
                currencyCode = "BBD";
                break;
            case 60:
                currencyCode = "BMD";
                break;
            case 64:
                currencyCode = "BTN";
                break;
            case 68:
                currencyCode = "BOB";
                break;
            case 72:
                currencyCode = "BWP";
                break;
            case 84:
                currencyCode = "BZD";
                break;
            case 90:
                currencyCode = "SBD";
                break;
            case 96:
                currencyCode = "BND";
                break;
            case 104:
                currencyCode = "MMK";
                break;
            case 108:
                currencyCode = "BIF";
                break;
            case 116:
                currencyCode = "KHR";
                break;
            // 124, 344 and 156 serve the CA, HK and CNY entries of CurrencyFormat.
            case 124:
                currencyCode = "CAD";
                break;
            case 132:
                currencyCode = "CVE";
                break;
            case 136:
                currencyCode = "KYD";
                break;
            case 144:
                currencyCode = "LKR";
                break;
            case 152:
                currencyCode = "CLP";
                break;
            case 156:
                currencyCode = "CNY";
                break;
            case 170:
                currencyCode = "COP";
                break;
            case 174:
                currencyCode = "KMF";
                break;
            case 188:
                currencyCode = "CRC";
                break;
            case 191:
                currencyCode = "HRK";
                break;
            case 192:
                currencyCode = "CUP";
                break;
            case 203:
                currencyCode = "CZK";
                break;
            case 208:
                currencyCode = "DKK";
                break;
            case 214:
                currencyCode = "DOP";
                break;
            case 230:
                currencyCode = "ETB";
                break;
            case 232:
                currencyCode = "ERN";
                break;
            case 238:
                currencyCode = "FKP";
                break;
            case 242:
                currencyCode = "FJD";
                break;
            case 262:
                currencyCode = "DJF";
                break;
            case 270:
                currencyCode = "GMD";
                break;
            case 292:
                currencyCode = "GIP";
                break;
            case 320:
                currencyCode = "GTQ";
                break;
            case 324:
                currencyCode = "GNF";
                break;
            case 328:
                currencyCode = "GYD";
                break;
            case 332:
                currencyCode = "HTG";
                break;
            case 340:
                currencyCode = "HNL";
                break;
            case 344:
                currencyCode = "HKD";
                break;
            case 348:
                currencyCode = "HUF";
                break;
            case 352:
                currencyCode = "ISK";
                break;
            case 356:
                currencyCode = "INR";
                break;
            case 360:
                currencyCode = "IDR";
                break;
            // 364 serves CurrencyFormat.IRR, which has no minor-unit format.
            case 364:
                currencyCode = "IRR";
                break;
            case 368:
                currencyCode = "IQD";
                break;
            case 376:
                currencyCode = "ILS";
                break;
            case 388:
                currencyCode = "JMD";
                break;
            case 392:
                currencyCode = "JPY";
                break;
            case 398:
                currencyCode = "KZT";
                break;
            case 400:
                currencyCode = "JOD";
                break;
            case 404:
                currencyCode = "KES";
                break;
            case 408:
                currencyCode = "KPW";
                break;
            case 410:
                currencyCode = "KRW";
                break;
            case 414:
                currencyCode = "KWD";
                break;
            case 417:
                currencyCode = "KGS";
                break;
            case 418:
                currencyCode = "LAK";
                break;
            case 422:
                currencyCode = "LBP";
                break;
            case 426:
                currencyCode = "LSL";
                break;
            case 430:
                currencyCode = "LRD";
                break;
            case 434:
                currencyCode = "LYD";
                break;
            case 446:
                currencyCode = "MOP";
                break;
            case 454:
                currencyCode = "MWK";
                break;
            case 458:
                // 458 serves CurrencyFormat.MYR.
                currencyCode = "MYR";
                break;
            case 462:
                currencyCode = "MVR";
                break;
            case 478:
                currencyCode = "MRO";
                break;
            case 480:
                currencyCode = "MUR";
                break;
            case 484:
                currencyCode = "MXN";
                break;
            case 496:
                currencyCode = "MNT";
                break;
            case 498:
                currencyCode = "MDL";
                break;
            case 504:
                currencyCode = "MAD";
                break;
            case 512:
                currencyCode = "OMR";
                break;
            case 516:
                currencyCode = "NAD";
                break;
            case 524:
                currencyCode = "NPR";
                break;
            case 532:
                currencyCode = "ANG";
                break;
            case 533:
                currencyCode = "AWG";
                break;
            case 548:
                currencyCode = "VUV";
                break;
            case 554:
                currencyCode = "NZD";
                break;
            case 558:
                currencyCode = "NIO";
                break;
            case 566:
                currencyCode = "NGN";
                break;
            case 578:
                currencyCode = "NOK";
                break;
            case 586:
                currencyCode = "PKR";
                break;
            case 590:
                currencyCode = "PAB";
                break;
            case 598:
                currencyCode = "PGK";
                break;
            case 600:
                currencyCode = "PYG";
                break;
            case 604:
                currencyCode = "PEN";
                break;
            case 608:
                currencyCode = "PHP";
                break;
            case 634:
                currencyCode = "QAR";
                break;
            case 643:
                currencyCode = "RUB";
                break;
            case 646:
                currencyCode = "RWF";
                break;
            case 654:
                currencyCode = "SHP";
                break;
            case 678:
                currencyCode = "STD";
                break;
            case 682:
                // 682 serves CurrencyFormat.SAR, and 784 and 826 further down serve AED and GBP.
                currencyCode = "SAR";
                break;
            case 690:
                currencyCode = "SCR";
                break;
            case 694:
                currencyCode = "SLL";
                break;
            case 702:
                currencyCode = "SGD";
                break;
            case 704:
                currencyCode = "VND";
                break;
            case 706:
                currencyCode = "SOS";
                break;
            case 710:
                currencyCode = "ZAR";
                break;
            case 728:
                currencyCode = "SSP";
                break;
            case 748:
                currencyCode = "SZL";
                break;
            case 752:
                currencyCode = "SEK";
                break;
            case 756:
                currencyCode = "CHF";
                break;
            case 760:
                currencyCode = "SYP";
                break;
            case 764:
                currencyCode = "THB";
                break;
            case 776:
                currencyCode = "TOP";
                break;
            case 780:
                currencyCode = "TTD";
                break;
            case 784:
                currencyCode = "AED";
                break;
            case 788:
                currencyCode = "TND";
                break;
            case 800:
                currencyCode = "UGX";
                break;
            case 807:
                currencyCode = "MKD";
                break;
            case 818:
                currencyCode = "EGP";
                break;
            case 826:
                currencyCode = "GBP";
                break;
            case 834:
                currencyCode = "TZS";
                break;
            case 840:
                // 840 maps to "USD", while CurrencyFormat tags the same number "US".
                currencyCode = "USD";
                break;
            case 858:
                currencyCode = "UYU";
                break;
            case 860:
                currencyCode = "UZS";
                break;
            case 882:
                currencyCode = "WST";
                break;
            case 886:
                currencyCode = "YER";
                break;
            case 901:
                currencyCode = "TWD";
                break;
            case 931:
                // Some alphabetic codes close to each other have separate numbers, such as 192
                // "CUP" and 931 "CUC", or 933 "BYN" and 974 "BYR". Each number still maps to
                // exactly one code.
                currencyCode = "CUC";
                break;
            case 933:
                currencyCode = "BYN";
                break;
            case 934:
                currencyCode = "TMT";
                break;
            case 936:
                currencyCode = "GHS";
                break;
            case 937:
                currencyCode = "VEF";
                break;
            case 938:
                currencyCode = "SDG";
                break;
            case 940:
                currencyCode = "UYI";
                break;
            case 941:
                currencyCode = "RSD";
                break;
            case 943:
                currencyCode = "MZN";
                break;
            case 944:
                currencyCode = "AZN";
                break;
            case 946:
                currencyCode = "RON";
                break;
            case 947:
                // Pairs such as 858 "UYU" and 940 "UYI", or 840 "USD" and 997 "USN", are separate
                // numbers, so a caller must pass the exact number it wants.
                currencyCode = "CHE";
                break;
            case 948:
                currencyCode = "CHW";
                break;
            case 949:
                // 949 serves CurrencyFormat.TRY.
                currencyCode = "TRY";
                break;
            case 950:
                // 950 through 965, except 954, plus 994 and 999 all map to codes beginning with X.
                // 954 and 966 have no case and return "".
                currencyCode = "XAF";
                break;
            case 951:
                currencyCode = "XCD";
                break;
            case 952:
                currencyCode = "XOF";
                break;
            case 953:
                currencyCode = "XPF";
                break;
            case 955:
                currencyCode = "XBA";
                break;
            case 956:
                currencyCode = "XBB";
                break;
            case 957:
                currencyCode = "XBC";
                break;
            case 958:
                currencyCode = "XBD";
                break;
            case 959:
                currencyCode = "XAU";
                break;
            case 960:
                currencyCode = "XDR";
                break;
            case 961:
                currencyCode = "XAG";
                break;
            case 962:
                currencyCode = "XPT";
                break;
            case 963:
                currencyCode = "XTS";
                break;
            case 964:
                currencyCode = "XPD";
                break;
            case 965:
                currencyCode = "XUA";
                break;
            case 967:
                currencyCode = "ZMW";
                break;
            case 968:
                currencyCode = "SRD";
                break;
            case 969:
                currencyCode = "MGA";
                break;
            case 970:
                currencyCode = "COU";
                break;
            case 971:
                currencyCode = "AFN";
                break;
            case 972:
                currencyCode = "TJS";
                break;
            case 973:
                currencyCode = "AOA";
                break;
            case 974:
                currencyCode = "BYR";
                break;
            case 975:
                currencyCode = "BGN";
                break;
            case 976:
                currencyCode = "CDF";
                break;
            case 977:
                currencyCode = "BAM";
                break;
            case 978:
                // 978 serves CurrencyFormat.EUR.
                currencyCode = "EUR";
                break;
            case 979:
                currencyCode = "MXV";
                break;
            case 980:
                currencyCode = "UAH";
                break;
            case 981:
                currencyCode = "GEL";
                break;
            case 984:
                currencyCode = "BOV";
                break;
            case 985:
                currencyCode = "PLN";
                break;
            case 986:
                currencyCode = "BRL";
                break;
            case 990:
                currencyCode = "CLF";
                break;
            case 994:
                currencyCode = "XSU";
                break;
            case 997:
                currencyCode = "USN";
                break;
            case 999:
                currencyCode = "XXX";
                break;
            // Any unlisted number, including 0, negatives and values above 999, lands here and
            // yields "" rather than null, so callers can test the result with isEmpty.
            default:
                currencyCode = "";
        }
        return currencyCode;
    }
}

/*
 * Holds numeric codes as strings, each field named after its own digits.
 */
package com.xm.ark.adcore.global;

/**
 * Every value is a String, so compare with equals against text such as "100"; an int 100 or the
 * String "0100" will not match.
 */
public interface NumericCodes {
    String code100 = "100";
    String code101 = "101";
    String code13 = "13";
    String code14 = "14";
    String code15 = "15";
    String code17 = "17";
    String code20 = "20";
    String code37 = "37";
    String code41 = "41";
    String code46 = "46";
    String code47 = "47";
    String code50 = "50";
    String code51 = "51";
    String code57 = "57";
    String code59 = "59";
    String code69 = "69";
    String code87 = "87";
    String code88 = "88";
    String code89 = "89";
    String code90 = "90";
    String code91 = "91";
    String code127 = "127";
    String code153 = "153";
    String code154 = "154";
    String code199 = "199";
    String code203 = "203";
    String code220 = "220";
    String code234 = "234";
    String code253 = "253";
    String code641 = "641";
}

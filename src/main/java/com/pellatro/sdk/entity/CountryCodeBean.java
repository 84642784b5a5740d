package com.pellatro.sdk.entity;

/**
 * One phone area code, as in assets/countrycode.json and the init config's top_country_code:
 * {"code":"86","name":"China"}.
 */
public class CountryCodeBean {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // For {"code":"86","name":"China"} this gives "China +86".
        return name + " +" + code;
    }
}

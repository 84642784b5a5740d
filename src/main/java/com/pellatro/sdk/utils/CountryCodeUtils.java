/*
 * Keeps a shared, mutable list of country codes. init loads the list from the countrycode.json
 * asset, and refreshCountryCodesRank moves the server's preferred codes to the front while the
 * rest keep their file order. init must run before the other methods, because the list is null
 * until it does.
 */
package com.pellatro.sdk.utils;

import android.content.Context;

import com.pellatro.sdk.entity.CountryCodeBean;
import com.pellatro.sdk.utils.log.QdJvLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CountryCodeUtils {

    private final static String TAG = CountryCodeUtils.class.getSimpleName();

    public static List<CountryCodeBean> countryCodeBeans;

    public static void init(Context context) {
        StringBuilder result = new StringBuilder();
        // Lines are joined without separators, and a read error leaves only the text collected so
        // far.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("countrycode.json")))) {
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        countryCodeBeans = new ArrayList<>();
        try {
            JsonArray arry = new JsonParser().parse(result.toString()).getAsJsonArray();
            for (JsonElement jsonElement : arry) {
                CountryCodeBean countryCodeBean = gson.fromJson(jsonElement, CountryCodeBean.class);
                countryCodeBeans.add(countryCodeBean);
            }
        } catch (JsonParseException e) {
            // A parse error leaves in the list the beans that were added before it.
            e.printStackTrace();
        }
    }

    /**
     * Example: a list of [CN, US, JP, UK] with top [JP, US] removes JP and US and rebuilds as [JP,
     * US, CN, UK]. The front entries are the server's objects, and a top code that is absent from
     * the file is still added.
     */
    public static void refreshCountryCodesRank(List<CountryCodeBean> top_country_codes) {
        List<CountryCodeBean> tmp = new ArrayList<>();
        List<CountryCodeBean> finalTmp = new ArrayList<>();
        for (CountryCodeBean topBean : top_country_codes) {
            for (CountryCodeBean bean : countryCodeBeans) {
                if (topBean.getCode().equals(bean.getCode())) {
                    tmp.add(bean);
                }
            }
        }
        countryCodeBeans.removeAll(tmp);
        finalTmp.addAll(countryCodeBeans);
        countryCodeBeans.clear();
        countryCodeBeans.addAll(top_country_codes);
        countryCodeBeans.addAll(finalTmp);
    }

    public static void printCountryCodesRank() {
        for (CountryCodeBean bean : countryCodeBeans) {
            QdJvLog.debug(TAG, bean.toString());
        }
    }
}

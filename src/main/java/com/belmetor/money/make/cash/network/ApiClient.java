/*
 * Retrofit interface that downloads the offer list as a JSON file whose path is built from a
 * platform and a country code.
 */
package com.belmetor.money.make.cash.network;

import com.belmetor.money.make.cash.domain.Offer;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiClient {

    @GET("/backend/storage/app/public/json/offers/{platform}_{country_code}.json")
    Call<List<Offer>> getOffers(
            @Path("platform") String platform,
            @Path("country_code") String country_code);
}

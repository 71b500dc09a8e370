/*
 * Hands out one lazily created ApiImpl as the shared ApiService.
 */
package com.evrovan.wxhline.base.http.api;

/**
 * Api工厂
 */
public class ApiFactory {

    public static ApiService getApi() {

        return ServiceHolder.INSTANCE;
    }

    private static class ServiceHolder {

        private static final ApiService INSTANCE = new ApiImpl();
    }
}

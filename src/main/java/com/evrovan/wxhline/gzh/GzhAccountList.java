/*
 * Parses the server's list of followed accounts, turning each element into a GzhAccount through
 * GzhAccount's shared parser. account_cnt is stored as reported and used as the list's initial
 * capacity. It is never checked against the number of elements actually parsed.
 */
package com.evrovan.wxhline.gzh;

import com.evrovan.wxhline.base.exception.AppException;
import com.wlx.common.json.JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//公众号账号列表类，封装arrayList公众号列表，用于解析用户关注的公众号列表
public class GzhAccountList implements JsonEntity {

    public static final GzhAccountListParser parser = new GzhAccountListParser();

    public static class GzhAccountListParser implements JsonEntity.Parser {
        @Override
        public Object fromJson(JSONObject json) {
            return parseAccountList(json);
        }

        public GzhAccountList parseAccountList(JSONObject json) {

            int accountCount = json.optInt("account_cnt");
            // A missing account_cnt reads as 0, which only affects the initial capacity, not how
            // many accounts are added.
            List<GzhAccount> accountList = new ArrayList<GzhAccount>(accountCount);
            JSONArray accountArr = json.optJSONArray("account_list");
            // A response without an account_list array (no follows) gives an empty list.
            for (int i = 0, len = accountArr == null ? 0 : accountArr.length(); i < len; ++i) {
                accountList.add(GzhAccount.parser.parseAccount(accountArr.optJSONObject(i)));
            }

            return new GzhAccountList(accountCount, accountList);
        }
    }

    private int accountCount;
    private List<GzhAccount> accounts;

    public List<GzhAccount> getAccounts() {
        return accounts;
    }

    public GzhAccountList(int accountCount, List<GzhAccount> accounts) {
        this.accountCount = accountCount;
        this.accounts = accounts;
    }

    @Override
    public JSONObject toJson() {
        // Like GzhAccount, the list cannot be written back to JSON; calling this throws
        // AppException.
        throw new AppException();
    }
}

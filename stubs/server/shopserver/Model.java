package shopserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's shop server, which can't be had here: the records that the stand-in
 * keeps in memory. The seed file is read into them by Gson, so their field names are the seed's
 * keys; Address and CartLine are also sent back as they are, so theirs are the app's JSON keys.
 */
class Model {

    static class Seed {
        List<Named> merchants, brands;
        List<Category> categories;
        List<Product> products;
        List<HomeModule> modules;
        List<Coupon> coupons;
        List<Recycle> recycle;
        List<Version> versions;
        List<Address> addresses;
        List<User> users;
    }

    static class Named {
        String id, name;
    }

    static class Category {
        String id, name, parentId;
    }

    /** type "1" is a phone, "0" a part (the app opens parts with isProduct=false). */
    static class Product {
        String id, name, categoryId, brandId, merchantId, type, attributeDes, giftsDes;
        List<String> pictures, intro, real, gifts = new ArrayList<>();
        List<Attr> attributes = new ArrayList<>();
        List<Spec> specs = new ArrayList<>();
        List<Sku> skus;
    }

    static class Attr {
        String attributeName;
        List<String> optionValues;
    }

    static class Spec {
        String specName;
        List<Option> specOptionList;
    }

    static class Option {
        String optionId, optionValue;
    }

    /** Prices in cents; options holds one option id per spec of the product. */
    static class Sku {
        String id, picture;
        List<String> options = new ArrayList<>();
        long price;
        Long originalPrice;
        int stock, sales;
        transient Product product;
    }

    /** A home-page module; type 6 lists the SKUs of its products, the others show their items. */
    static class HomeModule {
        int type;
        String title;
        List<Item> items = new ArrayList<>();
        List<String> products = new ArrayList<>();
    }

    /** type 4 opens the flash sale; productId is a category id in the icon grid and parts card. */
    static class Item {
        String img, productId, title;
        int type;
    }

    /** availableTypes: 0 whole shop, 1 one category, 2 one SKU. Amounts in cents. */
    static class Coupon {
        String id, couponName, productCategoryId, skuId;
        int denomination, threshold, availableTypes, startDays, endDays;
        long startTime, endTime;
    }

    static class Recycle {
        String id, name, picture;
        List<Price> prices;
    }

    static class Price {
        String specName;
        int price;
    }

    static class Version {
        String type, newVersion, apkUrl;
        int forceUpdate;
    }

    /** A user's address has no merchantId; a merchant's return address has no userId. */
    static class Address {
        String id, userId, merchantId;
        int addressType, isDefault, belongObj;
        String contactName, contactMobile, contactAddress, contactDetailAddress;
    }

    /** The balance is in cents. orders is read from the seed only. */
    static class User {
        String id, telephone, password, nickname, gender, flag2, flag3, chatToken;
        long birthday, balance;
        List<Claim> coupons = new ArrayList<>();
        List<CartLine> cart = new ArrayList<>();
        List<SeedOrder> orders = new ArrayList<>();
    }

    /** A coupon that a user has claimed. */
    static class Claim {
        String id;
        boolean used;
    }

    /** A cart line, as the app sends and reads it (OrderCartDTO). */
    static class CartLine {
        boolean checked;
        Long price;
        long num;
        String merchantId, productSkuStockId, productId, productCategoryId, chartJson, couponId;
        JsonElement addDay;
    }

    static class OrderCreate {
        String addressId;
        List<Before> orderCreateBeforeList;
    }

    /** One merchant's part of a new order (OrderCreateBeforeDTO). */
    static class Before {
        String merchantId, userRemark;
        List<CartLine> orderCartEntityList;
    }

    static class SeedOrder {
        int daysAgo, state;
        List<CartLine> lines;
        List<SeedComment> comments = new ArrayList<>();
        SeedAfterSale afterSale;
    }

    static class SeedComment {
        int line, score;
        String content;
        List<String> images = new ArrayList<>();
    }

    static class SeedAfterSale {
        int line, applyType, handleState;
        String reason;
    }

    static class Code {
        String code;
        long time;
        boolean used;
    }

    /** All orders placed at once, one per merchant; coupons lists the coupon ids used. */
    static class Batch {
        String batchNo, userId;
        long date;
        boolean deleted;
        List<String> coupons = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
    }

    /**
     * state: 0 unpaid, 1 pay timeout, 2 cancelled, 3 paid (flag1 0, 1 refund asked, 2 refunded),
     * 4 shipped, 5 received, 6 returned.
     */
    static class Order {
        String id, orderNo, merchantId, logisticsNo, remark, cancelReason;
        int state, flag1;
        long date, shipDate, receiveDate, total, fee, real;
        Address to;
        Batch batch;
        List<Line> lines = new ArrayList<>();
    }

    static class Line {
        String id;
        Sku sku;
        long num, price;
        int evaluateFlag;
        Order order;
        AfterSale afterSale;
    }

    /** handleState: 0 waiting, 1 approved, 2 rejected, 3 cancelled, 4 refunded, 5 handled offline. */
    static class AfterSale {
        String id, no, userId, merchantId, reason, expressCode, addressId;
        int useState, goodsState, handleState;
        long num, date, expressDate;
        List<String> images = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
    }

    static class Comment {
        String id, userId, content, flag1;
        int productScore, descScore, expressScore, serviceScore;
        long date;
        Line line;
        List<String> images = new ArrayList<>();
    }
}

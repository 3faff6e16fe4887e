/*
 * Answers each app endpoint from maps kept in memory, filled from the seed file when the Shop is
 * built. Orders reach paid, shipped or returned states only through seed orders, because payment()
 * builds a pay request but never marks a batch paid and nothing here ships goods or handles an
 * after-sale request.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.Model.*;
import shopserver.ShopServer.Bytes;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import static shopserver.ShopServer.GSON;
import static shopserver.ShopServer.m;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.page;

/**
 * Stand-in for the app's shop server, which can't be had here: the shop itself. It holds the
 * catalogue, users, carts, orders, after-sales, comments and uploads in memory and computes
 * every answer from the request and that state. Money is in cents except the balance shown to
 * the app (yuan) and recycle prices (yuan, as the app shows them).
 */
class Shop {

    static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;
    /** Unpaid orders are cancelled after this long; received goods may be returned for 15 days. */
    static final long PAY_TIME = 30 * MINUTE, AFTER_SALE_TIME = 15 * DAY, CODE_TIME = 5 * MINUTE;
    /** A 1x1 PNG that stands for every picture of the seed. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwAD"
            + "hgGAWjR9awAAAABJRU5ErkJggg==";

    final String base, uploadPrefix;
    final Random random = new SecureRandom();
    /** Signs the pay requests that this server hands out. */
    final String secret = hex(16);
    int seq = 1000;

    final Map<String, Bytes> files = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Sku> skus = new LinkedHashMap<>();
    final Map<String, String[]> options = new HashMap<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Batch> batches = new ArrayList<>();
    final List<AfterSale> afterSales = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final Seed seed;

    Shop(String base, String seedPath) throws IOException {
        this.base = base;
        // The app takes characters 45 to 65 of an upload URL as the object key, so the prefix is
        // padded to exactly 45 characters.
        String prefix = base + "ec_mobile/oss/";
        StringBuilder dir = new StringBuilder("object");
        while (prefix.length() + dir.length() + 1 < 45) dir.append('_');
        uploadPrefix = prefix + dir + "/";
        if (uploadPrefix.length() != 45) throw new IllegalStateException("base address too long: " + base);

        // "@img/name" in the seed stands for a picture served by this server.
        Matcher img = Pattern.compile("@img/([\\w-]{1,16})").matcher(
                new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        StringBuffer text = new StringBuffer();
        while (img.find()) {
            String key = (img.group(1) + "____________________").substring(0, 20);
            files.put(key, new Bytes("image/png", Base64.getDecoder().decode(PNG)));
            img.appendReplacement(text, uploadPrefix + key + ".png");
        }
        img.appendTail(text);
        seed = GSON.fromJson(text.toString(), Seed.class);
        load();
    }

    private void load() {
        long now = System.currentTimeMillis();
        for (Category c : seed.categories) categories.put(c.id, c);
        for (Product p : seed.products) {
            products.put(p.id, p);
            for (Spec s : p.specs) {
                for (Option o : s.specOptionList) options.put(o.optionId, new String[]{s.specName, o.optionValue});
            }
            for (Sku s : p.skus) {
                s.product = p;
                skus.put(s.id, s);
            }
        }
        for (Coupon c : seed.coupons) {
            c.startTime = now + c.startDays * DAY;
            c.endTime = now + c.endDays * DAY;
            coupons.put(c.id, c);
        }
        addresses.addAll(seed.addresses);
        for (User u : seed.users) {
            users.put(u.id, u);
            if (u.password != null) u.password = u.password.toLowerCase();
            List<CartLine> cart = u.cart;
            u.cart = new ArrayList<>();
            for (SeedOrder so : u.orders) placeSeedOrder(u, so, now - so.daysAgo * DAY);
            for (CartLine l : cart) u.cart.add(fill(l));
        }
    }

    /** Places a seed order the way createOrder does, then moves it on to its state. */
    private void placeSeedOrder(User u, SeedOrder so, long date) {
        Before b = new Before();
        b.merchantId = sku(so.lines.get(0).productSkuStockId).product.merchantId;
        b.orderCartEntityList = so.lines;
        Batch batch = place(u, defaultAddress(u.id, null, -1), Collections.singletonList(b), date);
        Order o = batch.orders.get(0);
        o.state = so.state;
        if (so.state >= 4) {
            o.shipDate = date + DAY;
            o.logisticsNo = "SF" + (1000000000L + random.nextInt(900000000));
        }
        if (so.state >= 5) o.receiveDate = date + 3 * DAY;
        for (SeedComment sc : so.comments) {
            Comment c = new Comment();
            c.id = id("cm");
            c.userId = u.id;
            c.line = o.lines.get(sc.line);
            c.content = sc.content;
            c.productScore = c.descScore = c.expressScore = c.serviceScore = sc.score;
            c.images = sc.images;
            c.date = o.receiveDate + DAY;
            c.flag1 = "0";
            c.line.evaluateFlag = 1;
            comments.add(0, c);
        }
        if (so.afterSale != null) {
            Line l = o.lines.get(so.afterSale.line);
            AfterSale a = afterSale(u, l.order, Collections.singletonList(l), l.num, so.afterSale.applyType, 1,
                    so.afterSale.reason, new ArrayList<String>());
            a.date = o.receiveDate + DAY;
            a.handleState = so.afterSale.handleState;
        }
    }

    /** The table of every endpoint of both ApiService interfaces. */
    void routes(ShopServer s) {
        // account
        s.route("POST", "/ec_mobile/userApi/v1/validatePhone/{telephone}/{userType}", this::checkUser);
        s.route("GET", "/ec_mobile/userApi/v1/sendVCode", this::sendCode);
        s.route("POST", "/ec_mobile/userApi/v1/login", this::login);
        s.route("POST", "/ec_mobile/userMemberApi/v1/saveMemberUserByAPP/{jpush}/{equipmentType}/{msgCode}",
                this::register);
        s.route("POST", "/ec_mobile/userApi/v1/token/refresh", this::refreshToken);
        s.route("POST", "/ec_mobile/userMemberApi/v1/updateMemberUser", this::updateUser);
        s.route("POST", "/ec_mobile/rongCloudApi/v1/token", this::chatToken);
        s.route("POST", "/ec_mobile/userAccountApi/v1/getUserAccountByUserId/{userId}", this::balance);
        s.route("POST", "/ec_mobile/orderApi/v1/transferAccounts", this::withdraw);
        s.route("GET", "/ec_mobile/app/manageApi/v1/checkUpdate", this::checkVersion);
        // catalogue
        s.route("POST", "/ec_mobile/moduleApi/v1/findByAPPModuleParam", this::index);
        s.route("GET", "/ec_mobile/productCategoryApi/v1/app/search/first/category", this::classify);
        s.route("GET", "/ec_mobile/productCategoryApi/v1/app/search/child/category/{productCategoryId}",
                this::childCategories);
        s.route("GET", "/ec_mobile/productBrandApi/v1/list", this::brands);
        s.route("POST", "/ec_mobile/productApi/v1/app/list", this::productList);
        s.route("GET", "/ec_mobile/productCategorySpec/Api/v1/model/option/list", this::screen);
        s.route("GET", "/ec_mobile/productApi/v1/app/parts/product/list/{productCategoryId}", this::parts);
        s.route("GET", "/ec_mobile/app/productApi/v1/product/detail/{productId}", this::productInfo);
        s.route("GET", "/ec_mobile/app/productApi/v1/product/sku", this::skuByOptions);
        s.route("GET", "/ec_mobile/productApi/v1/product/high/price/detail/{id}", this::recycleDetail);
        s.route("GET", "/ec_mobile/productApi/v1/product/high/price/{name}", this::recycleTop);
        // cart and addresses
        s.route("GET", "/ec_mobile/orderCartApi/v1", this::cart);
        s.route("POST", "/ec_mobile/orderCartApi/v1", this::addToCart);
        s.route("PUT", "/ec_mobile/orderCartApi/v1", this::changeCart);
        s.route("DELETE", "/ec_mobile/orderCartApi/v1/{id}", this::deleteCart);
        s.route("POST", "/ec_mobile/addressApi/v1/findUserAddressByUserId", this::addressList);
        s.route("POST", "/ec_mobile/addressApi/v1/findDefualtUserAddress", this::defaultAddress);
        s.route("POST", "/ec_mobile/addressApi/v1/saveUserAddress", this::saveAddress);
        s.route("DELETE", "/ec_mobile/addressApi/v1/deleteUserAddress/{id}", this::deleteAddress);
        // coupons
        s.route("GET", "/ec_mobile/couponApi/v1/coupon/receive/list/{userId}", this::claimableCoupons);
        s.route("GET", "/ec_mobile/couponApi/v1/user/receive/coupon/list/{userId}", this::myCoupons);
        s.route("GET", "/ec_mobile/couponApi/v1/user/coupon/userecord/list/{userId}/{status}", this::couponRecords);
        s.route("POST", "/ec_mobile/couponApi/v1/user/coupon/add", this::claimCoupon);
        s.route("POST", "/ec_mobile/couponApi/v1/coupon/available/list/{userId}", this::usableCoupons);
        // orders and payment
        s.route("POST", "/ec_mobile/orderApi/v1/createOrder", this::createOrder);
        s.route("POST", "/ec_mobile/orderApi/v1/getOrderListByApp", this::orderList);
        s.route("POST", "/ec_mobile/orderApi/v1/completeOrderById", this::confirmReceipt);
        s.route("POST", "/ec_mobile/orderApi/v1/cancelOrderByBatchNo", this::cancelOrder);
        s.route("DELETE", "/ec_mobile/orderApi/v1/deleteOrderByBatchNo/{batchNo}", this::deleteOrder);
        s.route("POST", "/ec_mobile/orderApi/v1/paymentOrder", this::payment);
        s.route("GET", "/ec_mobile/orderLogisticsApi/v1/{orderId}/{logisticsType}", this::tracking);
        // after-sale
        s.route("GET", "/ec_mobile/orderAfterSaleApi/v1/orderCustomerServiceList", this::afterSaleList);
        s.route("GET", "/ec_mobile/orderAfterSaleApi/v1/orderCustomerServiceDetail", this::afterSaleDetail);
        s.route("GET", "/ec_mobile/orderAfterSaleApi/v1/orderByBatchNoRefund", this::refundBatch);
        s.route("POST", "/ec_mobile/orderAfterSaleApi/v1/createOrderAfterSale", this::requestReturn);
        s.route("POST", "/ec_mobile/orderLogisticsApi/v1/saveLogisticsInformation", this::saveExpressCode);
        // comments and uploads
        s.route("GET", "/ec_mobile/productCommentApi/v1/list/{productId}", this::commentList);
        s.route("POST", "/ec_mobile/productCommentApi/v1/add", this::addComment);
        s.route("GET", "/ec_mobile/orderApi/v1/dryingList", this::showList);
        s.route("POST", "/ec_mobile/commonApi/v1/upload", this::upload);
        s.route("POST", "/ec_mobile/oss/delete", this::deleteUploads);
        s.route("GET", uploadPrefix.substring(base.length() - 1) + "(.*)", this::file);
        s.route("GET", "/api", r -> ok(m("key", r.q("key"))));
    }

    // ---------------------------------------------------------------- account

    String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    private Object checkUser(Req r) {
        return ok(byPhone(r.seg(1)) == null ? "手机号不存在" : "手机号已注册");
    }

    private Object sendCode(Req r) {
        String phone = r.q("telephone");
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("请填写正确手机号");
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.time = System.currentTimeMillis();
        codes.put(phone, c);
        System.out.println("[shop-server] SMS to " + phone + ": " + c.code);
        return ok("1");
    }

    /** Uses up the code last sent to the phone, or fails. */
    private void takeCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || c.used || !c.code.equals(code) || System.currentTimeMillis() - c.time > CODE_TIME) {
            throw new Fail("验证码错误或已过期");
        }
        c.used = true;
    }

    private Object login(Req r) {
        JsonObject b = r.json();
        String phone = str(b, "userName"), code = str(b, "code");
        User u = byPhone(phone);
        if (u == null) throw new Fail("用户不存在，请先注册");
        if ("USERNAME_PASSWORD".equals(str(b, "type"))) {
            if (u.password == null || !u.password.equalsIgnoreCase(code)) throw new Fail("密码错误");
        } else {
            takeCode(phone, code);
        }
        return loggedIn(u);
    }

    /** data "2" means the phone is registered already (the app then asks to log in). */
    private Object register(Req r) {
        JsonObject b = r.json();
        String phone = str(b, "telephone");
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("请填写正确手机号");
        takeCode(phone, r.seg(3));
        if (byPhone(phone) != null) return m("status", 0, "message", "手机号已注册", "data", "2");
        User u = new User();
        u.id = id("u");
        u.telephone = phone;
        // 3 is 保密: the profile screen reads the gender as a number
        u.gender = "3";
        u.password = str(b, "password") == null ? null : str(b, "password").toLowerCase();
        u.flag3 = str(b, "flag3");
        users.put(u.id, u);
        return loggedIn(u);
    }

    /** The login answer: the token in data, the user beside it. */
    private Map<String, Object> loggedIn(User u) {
        String token = hex(16);
        tokens.put(token, u.id);
        return m("status", 0, "message", "成功", "data", token, "user", userJson(u));
    }

    private Object refreshToken(Req r) {
        String old = bare(r.q("token"));
        String userId = old == null ? null : tokens.get(old);
        if (userId == null) throw new Fail(401, "登录已失效，请重新登录");
        String token = hex(16);
        tokens.put(token, userId);
        return ok(token);
    }

    private Object updateUser(Req r) {
        User u = me(r);
        JsonObject b = r.json();
        if (has(b, "nickname")) u.nickname = str(b, "nickname");
        if (has(b, "gender")) u.gender = str(b, "gender");
        if (has(b, "birthday")) u.birthday = b.get("birthday").getAsLong();
        if (has(b, "flag2")) u.flag2 = str(b, "flag2");
        return ok(userJson(u));
    }

    /** Chat tokens have the form im:userId:random, which the chat stand-in accepts. */
    private Object chatToken(Req r) {
        User u = user(str(r.json(), "userId"));
        if (u.chatToken == null) u.chatToken = "im:" + u.id + ":" + hex(8);
        return ok(m("userId", u.id, "token", u.chatToken));
    }

    private Object balance(Req r) {
        User u = user(r.seg(1));
        return ok(m("userId", u.id, "accountBalance", u.balance / 100.0));
    }

    private Object withdraw(Req r) {
        User u = me(r);
        Long amount = r.lng("transAmount");
        if (amount == null || amount < 10) throw new Fail("最小提现金额为0.1元");
        if (empty(r.q("outUserId")) || empty(r.q("name"))) throw new Fail("请输入提现账号和姓名");
        if (r.num("payChannel", -1) != 1) throw new Fail("不支持的提现方式");
        if (amount > u.balance) throw new Fail("余额不足");
        u.balance -= amount;
        return ok(m("userId", u.id, "accountBalance", u.balance / 100.0));
    }

    private Object checkVersion(Req r) {
        Version last = null;
        for (Version v : seed.versions) if (v.type.equals(r.q("type"))) last = v;
        if (last == null) return ok(m());
        return ok(m("newVersion", last.newVersion, "forceUpdate", last.forceUpdate, "apkUrl", base + last.apkUrl));
    }

    // ---------------------------------------------------------------- catalogue

    /** Every page repeats the header modules; the type-6 rows are paged and left out when used up. */
    private Object index(Req r) {
        JsonObject b = r.json();
        int pageNum = has(b, "pageNum") ? b.get("pageNum").getAsInt() : 0;
        int pageSize = has(b, "pageSize") ? b.get("pageSize").getAsInt() : 30;
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < seed.modules.size(); i++) {
            HomeModule md = seed.modules.get(i);
            if (has(b, "type") && b.get("type").getAsInt() != md.type) continue;
            List<Object> items = new ArrayList<>();
            if (md.type == 6) {
                List<Object> rows = new ArrayList<>();
                for (String pid : md.products) {
                    for (Sku s : product(pid).skus) rows.add(m("productSkuStockEs", skuRow(s)));
                }
                items.addAll((List<?>) page(rows, pageNum, pageSize).get("content"));
                if (items.isEmpty()) continue;
            } else {
                for (Item it : md.items) {
                    items.add(m("homePageContentVO",
                            m("imgResource", it.img, "type", it.type, "contentTitle", it.title),
                            "homePageRecommendEntity", m("productId", it.productId), "productName", it.title));
                }
            }
            data.add(m("homePageModuleEntity", m("id", "m" + i, "type", md.type, "title", md.title),
                    "moduleContentAppVO", items));
        }
        return ok(data);
    }

    /** First-level categories, each with the products of its whole subtree. */
    private Object classify(Req r) {
        List<Object> data = new ArrayList<>();
        for (Category c : categories.values()) {
            if (c.parentId != null) continue;
            List<Object> list = new ArrayList<>();
            for (Product p : products.values()) {
                if (!inCategory(p, c.id)) continue;
                list.add(m("productId", p.id, "productName", p.name, "resourceUrl", p.pictures.get(0)));
            }
            data.add(m("id", c.id, "name", c.name, "productList", list));
        }
        return ok(data);
    }

    private Object childCategories(Req r) {
        List<Object> data = new ArrayList<>();
        for (Category c : categories.values()) {
            if (r.seg(1).equals(c.parentId)) data.add(m("id", c.id, "name", c.name, "parentId", c.parentId));
        }
        return ok(data);
    }

    private Object brands(Req r) {
        List<Named> all = seed.brands;
        return ok(all.subList(0, Math.min(all.size(), r.num("pageSize", all.size()))));
    }

    /**
     * SKU rows of the products in scope that carry every option value of the body, within the
     * price range (yuan), sorted by sortStatus: 1/2 sales high/low, 3/4 price high/low.
     */
    private Object productList(Req r) {
        List<String> values = r.list();
        Long start = r.lng("startPrice"), end = r.lng("endPrice");
        List<Sku> found = new ArrayList<>();
        for (Product p : scope(r.q("productId"), r.q("productBrandId"), r.q("productCategoryId"), r.q("name"))) {
            for (Sku s : p.skus) {
                if (optionValues(s).containsAll(values) && (start == null || s.price >= start * 100)
                        && (end == null || s.price <= end * 100)) found.add(s);
            }
        }
        int sort = r.num("sortStatus", 0);
        Comparator<Sku> by = sort == 1 || sort == 2 ? Comparator.comparingInt((Sku s) -> s.sales)
                : sort == 3 || sort == 4 ? Comparator.comparingLong((Sku s) -> s.price) : null;
        if (by != null) found.sort(sort == 1 || sort == 3 ? by.reversed() : by);
        List<Object> rows = new ArrayList<>();
        for (Sku s : found) rows.add(skuRow(s));
        return ok(page(rows, r.num("pageNum", 0), r.num("pageSize", 10)));
    }

    /** The spec options found among the products in scope, one entry per spec name. */
    private Object screen(Req r) {
        Map<String, Set<String>> specs = new LinkedHashMap<>();
        for (Product p : scope(r.q("productId"), r.q("productBrandId"), r.q("productCategoryId"), r.q("productName"))) {
            for (Spec s : p.specs) {
                if (!specs.containsKey(s.specName)) specs.put(s.specName, new LinkedHashSet<String>());
                for (Option o : s.specOptionList) specs.get(s.specName).add(o.optionValue);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : specs.entrySet()) {
            data.add(m("specName", e.getKey(), "optionList", e.getValue()));
        }
        return ok(data);
    }

    private Object parts(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Product p : products.values()) {
            if (!inCategory(p, r.seg(1))) continue;
            long min = Long.MAX_VALUE;
            for (Sku s : p.skus) min = Math.min(min, s.price);
            rows.add(m("productId", p.id, "productName", p.name, "resourceUrl", p.pictures.get(0), "price", min));
        }
        return ok(page(rows, r.num("pageNum", 0), r.num("pageSize", 30)));
    }

    private Object productInfo(Req r) {
        Product p = product(r.seg(1));
        User u = optionalUser(r);
        List<Object> offers = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (!valid(c)) continue;
            boolean fits = false;
            for (Sku s : p.skus) fits |= applies(c, s);
            if (fits) offers.add(couponJson(c, u != null && claim(u, c.id) != null ? 1 : 0, null));
        }
        List<Object> gifts = gifts(p);
        return ok(m("productId", p.id, "productName", p.name, "merchantId", p.merchantId,
                "productCategoryId", p.categoryId, "productType", p.type,
                "baseResources", resources(p.pictures), "introduceIds", resources(p.intro),
                "realMapIds", resources(p.real),
                "attributeVO", m("appAttributeDes", p.attributeDes, "appAttributes", p.attributes),
                "giftVO", gifts.isEmpty() ? null : m("giftsDes", p.giftsDes, "gifts", gifts),
                "coupons", offers, "specList", p.specs));
    }

    /** The SKU whose options are exactly the given ids ("12,34,"); without one the price is null. */
    private Object skuByOptions(Req r) {
        Product p = product(r.q("productId"));
        Set<String> wanted = new LinkedHashSet<>();
        for (String id : (r.q("optionIds") == null ? "" : r.q("optionIds")).split(",")) {
            if (!id.trim().isEmpty()) wanted.add(id.trim());
        }
        for (Sku s : p.skus) {
            if (new LinkedHashSet<>(s.options).equals(wanted)) return ok(skuJson(s));
        }
        return ok(m("productId", p.id, "productName", p.name));
    }

    private Object recycleTop(Req r) {
        Recycle rc = null;
        for (Recycle x : seed.recycle) {
            if (x.id.equals(r.seg(1)) || x.name.equalsIgnoreCase(r.seg(1))) rc = x;
        }
        if (rc == null) throw new Fail("暂无该机型的回收报价");
        return ok(recycleJson(rc, false));
    }

    private Object recycleDetail(Req r) {
        for (Recycle x : seed.recycle) {
            if (x.id.equals(r.seg(1))) return ok(recycleJson(x, true));
        }
        throw new Fail("暂无该机型的回收报价");
    }

    private Map<String, Object> recycleJson(Recycle rc, boolean detail) {
        int top = 0;
        List<Object> list = new ArrayList<>();
        for (Price p : rc.prices) {
            top = Math.max(top, p.price);
            list.add(m("specName", p.specName, "price", p.price));
        }
        return m("id", rc.id, "name", rc.name, "picture", rc.picture, "price", top,
                "baseResources", detail ? list : null);
    }

    // ---------------------------------------------------------------- cart and addresses

    private Object cart(Req r) {
        return ok(me(r).cart);
    }

    private Object addToCart(Req r) {
        User u = me(r);
        CartLine in = r.json(CartLine.class);
        Sku s = sku(in.productSkuStockId);
        CartLine line = cartLine(u, s.id);
        if (in.num < 1) throw new Fail("数量错误");
        if ((line == null ? 0 : line.num) + in.num > s.stock) throw new Fail("库存不足");
        if (line != null) {
            line.num += in.num;
        } else {
            u.cart.add(fill(in));
        }
        return ok(null);
    }

    private Object changeCart(Req r) {
        User u = me(r);
        CartLine in = r.json(CartLine.class);
        CartLine line = cartLine(u, in.productSkuStockId);
        if (line == null) throw new Fail("购物车中没有该商品");
        if (in.num < 1) throw new Fail("数量错误");
        if (in.num > sku(line.productSkuStockId).stock) throw new Fail("库存不足");
        line.num = in.num;
        // The app sends the whole line: its tick stays for the reloaded cart's total.
        line.checked = in.checked;
        return ok(null);
    }

    /** The app deletes a cart line by its SKU id. */
    private Object deleteCart(Req r) {
        User u = me(r);
        CartLine line = cartLine(u, r.seg(1));
        if (line == null) throw new Fail("购物车中没有该商品");
        u.cart.remove(line);
        return ok(null);
    }

    /** Takes price, product and category from the SKU; builds the display JSON if it is missing. */
    private CartLine fill(CartLine in) {
        Sku s = sku(in.productSkuStockId);
        Product p = s.product;
        in.price = s.price;
        in.productId = p.id;
        in.productCategoryId = p.categoryId;
        in.merchantId = p.merchantId;
        in.couponId = null;
        if (empty(in.chartJson)) {
            Map<String, Object> filters = new LinkedHashMap<>();
            for (int i = 0; i < s.options.size(); i++) {
                String id = s.options.get(i);
                filters.put(String.valueOf(i), m("id", id, "title", options.get(id)[1], "select", true));
            }
            in.chartJson = GSON.toJson(m("name", p.name, "beanFilterMap", filters,
                    "beanProductSku", m("status", 0, "data", skuJson(s)), "gits", gifts(p)));
        }
        return in;
    }

    /** "*" and addressType -1 match any; user addresses have no merchant, merchants' no user. */
    private List<Address> findAddresses(Address q) {
        List<Address> found = new ArrayList<>();
        for (Address a : addresses) {
            if (("*".equals(q.userId) || eq(a.userId, q.userId))
                    && ("*".equals(q.merchantId) || eq(a.merchantId, q.merchantId))
                    && (q.addressType == -1 || q.addressType == a.addressType)) found.add(a);
        }
        return found;
    }

    private Object addressList(Req r) {
        return ok(findAddresses(r.json(Address.class)));
    }

    private Object defaultAddress(Req r) {
        Address q = r.json(Address.class);
        return ok(defaultAddress(q.userId, q.merchantId, q.addressType));
    }

    private Address defaultAddress(String userId, String merchantId, int type) {
        Address q = new Address();
        q.userId = userId;
        q.merchantId = merchantId;
        q.addressType = type;
        for (Address a : findAddresses(q)) if (a.isDefault == 1) return a;
        return null;
    }

    private Object saveAddress(Req r) {
        User u = me(r);
        Address in = r.json(Address.class);
        Address a = null;
        for (Address x : addresses) if (x.id.equals(in.id) && u.id.equals(x.userId)) a = x;
        if (a == null) {
            a = in;
            a.id = id("a");
            addresses.add(a);
        } else {
            a.contactName = in.contactName;
            a.contactMobile = in.contactMobile;
            a.contactAddress = in.contactAddress;
            a.contactDetailAddress = in.contactDetailAddress;
            a.isDefault = in.isDefault;
        }
        a.userId = u.id;
        a.merchantId = null;
        if (empty(a.contactName) || empty(a.contactMobile) || empty(a.contactAddress)) {
            throw new Fail("地址信息不完整");
        }
        if (a.isDefault == 1) {
            for (Address x : addresses) if (x != a && u.id.equals(x.userId)) x.isDefault = 0;
        }
        oneDefault(u.id);
        return ok(a);
    }

    private Object deleteAddress(Req r) {
        User u = me(r);
        for (Address a : addresses) {
            if (a.id.equals(r.seg(1)) && u.id.equals(a.userId)) {
                addresses.remove(a);
                oneDefault(u.id);
                return ok(null);
            }
        }
        throw new Fail("地址不存在");
    }

    /** A user with addresses always has exactly one default. */
    private void oneDefault(String userId) {
        Address first = null;
        for (Address a : addresses) {
            if (!userId.equals(a.userId)) continue;
            if (a.isDefault == 1) return;
            if (first == null) first = a;
        }
        if (first != null) first.isDefault = 1;
    }

    // ---------------------------------------------------------------- coupons

    /** Coupons on offer now; status 1 when this user has claimed it, else 0. */
    private Object claimableCoupons(Req r) {
        User u = user(r.seg(1));
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons.values()) if (valid(c)) list.add(couponJson(c, claim(u, c.id) != null ? 1 : 0, null));
        return ok(page(list, r.num("pageNum", 0), r.num("pageSize", 10)));
    }

    /** Claimed, unused and unexpired coupons; status 0 all, 1 category coupons, 2 SKU coupons. */
    private Object myCoupons(Req r) {
        User u = user(r.seg(1));
        int status = r.num("status", 0);
        List<Object> list = new ArrayList<>();
        for (Claim cl : u.coupons) {
            Coupon c = coupons.get(cl.id);
            if (!cl.used && valid(c) && (status == 0 || c.availableTypes == status)) list.add(couponJson(c, 1, 0));
        }
        return ok(page(list, r.num("pageNum", 0), r.num("pageSize", 10)));
    }

    /** status 0: used coupons; 1: expired unused ones. */
    private Object couponRecords(Req r) {
        User u = user(r.seg(1));
        boolean used = "0".equals(r.seg(2));
        List<Object> list = new ArrayList<>();
        for (Claim cl : u.coupons) {
            Coupon c = coupons.get(cl.id);
            boolean expired = c.endTime < System.currentTimeMillis();
            if (used ? cl.used : !cl.used && expired) list.add(couponJson(c, 1, cl.used ? 1 : 0));
        }
        return ok(page(list, r.num("pageNum", 0), r.num("pageSize", 10)));
    }

    private Object claimCoupon(Req r) {
        JsonObject b = r.json();
        User u = has(b, "userId") ? user(str(b, "userId")) : me(r);
        Coupon c = coupons.get(str(b, "couponId"));
        if (c == null) throw new Fail("优惠券不存在");
        if (!valid(c)) throw new Fail("优惠券已过期");
        if (claim(u, c.id) != null) throw new Fail("此优惠券已领取");
        Claim cl = new Claim();
        cl.id = c.id;
        u.coupons.add(cl);
        return ok(null);
    }

    /** The user's usable coupons that fit at least one of the SKUs in the body. */
    private Object usableCoupons(Req r) {
        User u = user(r.seg(1));
        List<String> skuIds = r.list();
        List<Object> list = new ArrayList<>();
        for (Claim cl : u.coupons) {
            Coupon c = coupons.get(cl.id);
            if (cl.used || !valid(c)) continue;
            boolean fits = false;
            for (String id : skuIds) fits |= skus.containsKey(id) && applies(c, skus.get(id));
            if (fits) list.add(couponJson(c, 1, 0));
        }
        return ok(list);
    }

    private Map<String, Object> couponJson(Coupon c, Integer status, Integer useStatus) {
        Category cat = c.productCategoryId == null ? null : categories.get(c.productCategoryId);
        Sku s = c.skuId == null ? null : skus.get(c.skuId);
        return m("id", c.id, "couponName", c.couponName, "denomination", c.denomination, "threshold", c.threshold,
                "startTime", c.startTime, "endTime", c.endTime, "availableTypes", c.availableTypes,
                "productCategoryId", c.productCategoryId, "productCategoryName", cat == null ? null : cat.name,
                "skuId", c.skuId, "productName", s == null ? null : s.product.name,
                "status", status, "useStatus", useStatus);
    }

    private boolean valid(Coupon c) {
        long now = System.currentTimeMillis();
        return c.startTime <= now && now <= c.endTime;
    }

    private boolean applies(Coupon c, Sku s) {
        return c.availableTypes == 0 || c.availableTypes == 1 && inCategory(s.product, c.productCategoryId)
                || c.availableTypes == 2 && s.id.equals(c.skuId);
    }

    private Claim claim(User u, String couponId) {
        for (Claim cl : u.coupons) if (cl.id.equals(couponId)) return cl;
        return null;
    }

    // ---------------------------------------------------------------- orders and payment

    private Object createOrder(Req r) {
        User u = me(r);
        OrderCreate in = r.json(OrderCreate.class);
        Address a = null;
        for (Address x : addresses) if (x.id.equals(in.addressId) && u.id.equals(x.userId)) a = x;
        if (a == null) throw new Fail("请选择收货地址");
        if (in.orderCreateBeforeList == null) throw new Fail("没有要下单的商品");
        Batch b = place(u, a, in.orderCreateBeforeList, System.currentTimeMillis());
        long total = 0, real = 0;
        for (Order o : b.orders) {
            total += o.total;
            real += o.real;
        }
        return ok(m("batchNo", b.batchNo, "initAmount", String.valueOf(total), "realAmount", String.valueOf(real)));
    }

    /**
     * Places one order per merchant group from the lines, at the SKUs' own prices. Each coupon
     * named on a line must be the user's, unused, valid and reach its threshold over the lines
     * it fits; it comes off the first order holding such a line. Stock, sales, coupons and the
     * cart follow.
     */
    private Batch place(User u, Address to, List<Before> groups, long date) {
        Map<Sku, Long> wanted = new LinkedHashMap<>();
        Set<String> couponIds = new LinkedHashSet<>();
        if (groups.isEmpty()) throw new Fail("没有要下单的商品");
        for (Before g : groups) {
            if (g.orderCartEntityList == null || g.orderCartEntityList.isEmpty()) {
                throw new Fail("没有要下单的商品");
            }
            for (CartLine l : g.orderCartEntityList) {
                Sku s = sku(l.productSkuStockId);
                if (l.num < 1) throw new Fail("数量错误");
                wanted.put(s, (wanted.containsKey(s) ? wanted.get(s) : 0) + l.num);
                if (!empty(l.couponId)) couponIds.add(l.couponId);
            }
        }
        for (Map.Entry<Sku, Long> e : wanted.entrySet()) {
            if (e.getValue() > e.getKey().stock) throw new Fail("库存不足：" + e.getKey().product.name);
        }
        for (String id : couponIds) {
            Coupon c = coupons.get(id);
            Claim cl = claim(u, id);
            if (c == null || cl == null || cl.used || !valid(c)) throw new Fail("优惠券不可用");
            long sum = 0;
            for (Map.Entry<Sku, Long> e : wanted.entrySet()) {
                if (applies(c, e.getKey())) sum += e.getKey().price * e.getValue();
            }
            if (sum == 0 || sum < c.threshold) throw new Fail("未达到优惠券使用条件：" + c.couponName);
        }
        Batch b = new Batch();
        b.batchNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(date))
                + String.format("%04d", random.nextInt(10000));
        b.userId = u.id;
        b.date = date;
        b.coupons.addAll(couponIds);
        int n = 0;
        for (Before g : groups) {
            Order o = new Order();
            o.id = id("o");
            o.orderNo = b.batchNo + (++n);
            o.merchantId = g.merchantId == null ? "0" : g.merchantId;
            o.remark = g.userRemark;
            o.date = date;
            o.to = to;
            o.batch = b;
            for (CartLine cl : g.orderCartEntityList) {
                Line l = new Line();
                l.id = id("d");
                l.sku = sku(cl.productSkuStockId);
                l.num = cl.num;
                l.price = l.sku.price;
                l.order = o;
                o.lines.add(l);
                o.total += l.price * l.num;
            }
            b.orders.add(o);
        }
        for (String id : couponIds) {
            claim(u, id).used = true;
            Coupon c = coupons.get(id);
            for (Order o : b.orders) {
                boolean fits = false;
                for (Line l : o.lines) fits |= applies(c, l.sku);
                if (fits) {
                    o.real -= c.denomination;
                    break;
                }
            }
        }
        for (Order o : b.orders) o.real = Math.max(0, o.total + o.real) + o.fee;
        for (Map.Entry<Sku, Long> e : wanted.entrySet()) {
            e.getKey().stock -= e.getValue();
            e.getKey().sales += e.getValue();
            u.cart.remove(cartLine(u, e.getKey().id));
        }
        batches.add(b);
        return b;
    }

    /** Gives back stock and coupons of a batch that will not be paid. */
    private void release(Batch b) {
        for (Order o : b.orders) {
            for (Line l : o.lines) {
                l.sku.stock += l.num;
                l.sku.sales -= l.num;
            }
        }
        for (String id : b.coupons) claim(users.get(b.userId), id).used = false;
    }

    /** Cancels the unpaid batches that waited longer than PAY_TIME. */
    private void expire() {
        long now = System.currentTimeMillis();
        for (Batch b : batches) {
            if (b.orders.get(0).state == 0 && now - b.date > PAY_TIME) {
                for (Order o : b.orders) {
                    o.state = 1;
                    o.cancelReason = "支付超时，订单已取消";
                }
                release(b);
            }
        }
    }

    /** The user's batches that are not deleted, newest first. */
    private List<Batch> batches(User u) {
        expire();
        List<Batch> list = new ArrayList<>();
        for (Batch b : batches) if (!b.deleted && b.userId.equals(u.id)) list.add(b);
        list.sort(Comparator.comparingLong((Batch b) -> b.date).reversed());
        return list;
    }

    private Batch batch(User u, String batchNo) {
        for (Batch b : batches(u)) if (b.batchNo.equals(batchNo)) return b;
        throw new Fail("订单不存在");
    }

    private Order order(User u, String orderId) {
        for (Batch b : batches(u)) {
            for (Order o : b.orders) if (o.id.equals(orderId)) return o;
        }
        throw new Fail("订单不存在");
    }

    private Line line(User u, String lineId) {
        for (Batch b : batches(u)) {
            for (Order o : b.orders) {
                for (Line l : o.lines) if (l.id.equals(lineId)) return l;
            }
        }
        throw new Fail("订单商品不存在");
    }

    /** By batchNo, or by orderState ("-1" or none for all), newest first. */
    private Object orderList(Req r) {
        User u = me(r);
        List<Object> list = new ArrayList<>();
        if (r.q("batchNo") != null) {
            list.add(batchJson(batch(u, r.q("batchNo"))));
        } else {
            int state = r.num("orderState", -1);
            for (Batch b : batches(u)) {
                boolean match = state == -1;
                for (Order o : b.orders) match |= o.state == state;
                if (match) list.add(batchJson(b));
            }
        }
        return ok(page(list, r.num("pageNum", 0), r.num("pageSize", 30)));
    }

    private Object confirmReceipt(Req r) {
        Order o = order(me(r), r.q("orderId"));
        if (o.state != 4) throw new Fail("订单未发货，不能确认收货");
        o.state = 5;
        o.receiveDate = System.currentTimeMillis();
        return ok(null);
    }

    private Object cancelOrder(Req r) {
        Batch b = batch(me(r), r.q("batchNo"));
        for (Order o : b.orders) if (o.state != 0) throw new Fail("订单已不能取消");
        for (Order o : b.orders) {
            o.state = 2;
            o.cancelReason = "用户取消订单";
        }
        release(b);
        return ok(null);
    }

    /** Only finished orders (cancelled, refunded, received) may be deleted. */
    private Object deleteOrder(Req r) {
        Batch b = batch(me(r), r.seg(1));
        for (Order o : b.orders) {
            if (o.state == 0 || o.state == 4 || o.state == 3 && o.flag1 != 2) {
                throw new Fail("订单进行中，不能删除");
            }
        }
        b.deleted = true;
        return ok(null);
    }

    /**
     * What the chosen channel's SDK takes, built from the unpaid batch at the server's own
     * amounts: for Alipay (1) an order-info string, for WeChat (0) the fields of a pay request as
     * a JSON string. The batch stays unpaid: no payment ever reaches this server.
     */
    private Object payment(Req r) throws Exception {
        User u = me(r);
        Batch b = batch(u, r.q("orderBatch"));
        long real = 0;
        for (Order o : b.orders) {
            if (o.state != 0) throw new Fail("订单状态已改变，请刷新");
            real += o.real;
        }
        Line first = b.orders.get(0).lines.get(0);
        boolean more = b.orders.size() > 1 || b.orders.get(0).lines.size() > 1;
        String subject = first.sku.product.name + (more ? "等商品" : "");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, String> p = new TreeMap<>();
        int channel = r.num("payChannel", -1);
        if (channel == 1) {
            p.put("app_id", "shopserver");
            p.put("method", "alipay.trade.app.pay");
            p.put("charset", "utf-8");
            p.put("sign_type", "RSA2");
            p.put("timestamp", time);
            p.put("version", "1.0");
            p.put("biz_content", GSON.toJson(m("out_trade_no", b.batchNo,
                    "total_amount", String.format("%.2f", real / 100.0), "subject", subject,
                    "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m")));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            // The sign comes from sign(), which is a Base64 SHA-256 digest of the encoded query
            // plus this server's secret. Alipay's RSA2 sign type instead means an SHA256withRSA
            // signature made with the merchant's private RSA key, and this stub makes no such
            // signature.
            return ok(sb + "&sign=" + URLEncoder.encode(sign(sb.toString()), "UTF-8"));
        } else if (channel == 0) {
            p.put("appid", "wxshopserver");
            p.put("partnerid", "1900000109");
            p.put("prepayid", "wx" + b.batchNo + hex(4));
            p.put("package", "Sign=WXPay");
            p.put("noncestr", hex(16));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // This sign digests the TreeMap's toString form, braces and ", " separators included,
            // plus the secret with SHA-256 and Base64. WeChat Pay instead signs the sorted
            // key=value&... string with the merchant's API key, using MD5 or HMAC-SHA256 in
            // upper-case hex.
            p.put("sign", sign(p.toString()));
            return ok(GSON.toJson(p));
        }
        throw new Fail("不支持的支付方式");
    }

    /** The route of an order's parcel (logisticsType "0"), or of a return parcel (else). */
    private Object tracking(Req r) {
        User u = me(r);
        List<Object> route = new ArrayList<>();
        String no;
        if ("0".equals(r.seg(2))) {
            Order o = order(u, r.seg(1));
            no = o.logisticsNo;
            if (o.shipDate > 0) {
                step(route, o.shipDate, "【深圳市】顺丰速运已收取快件");
                step(route, o.shipDate + 8 * 60 * MINUTE, "快件已从【深圳转运中心】发出");
                step(route, o.shipDate + 20 * 60 * MINUTE, "快件已到达【" + o.to.contactAddress + "】");
                if (o.receiveDate > 0) step(route, o.receiveDate, "快件已签收，感谢使用顺丰速运");
            }
        } else {
            AfterSale a = afterSale(u, r.seg(1));
            no = a.expressCode;
            if (a.expressDate > 0) step(route, a.expressDate, "退货快件已寄出，等待商家签收");
        }
        return ok(m("logisticsNo", no, "remark", GSON.toJson(m("routeList", route))));
    }

    private void step(List<Object> route, long time, String text) {
        if (time <= System.currentTimeMillis()) {
            String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
            route.add(m("acceptTime", at, "remark", text));
        }
    }

    private Map<String, Object> batchJson(Batch b) {
        List<Object> orders = new ArrayList<>(), used = new ArrayList<>();
        for (String id : b.coupons) {
            Coupon c = coupons.get(id);
            used.add(m("id", c.id, "couponName", c.couponName, "denomination", c.denomination));
        }
        for (Order o : b.orders) {
            List<Object> lines = new ArrayList<>();
            for (Line l : o.lines) {
                Product p = l.sku.product;
                lines.add(m("id", l.id, "productId", p.id, "skuId", l.sku.id, "productName", p.name,
                        "imgUrl", picture(l.sku), "paymentPrice", l.price, "num", String.valueOf(l.num),
                        "specOption", optionValues(l.sku),
                        "flag4", flag4(l), "evaluateFlag", l.evaluateFlag, "orderDetailDTOS", giftLines(p)));
            }
            orders.add(m("orderDTO", m("id", o.id, "orderNo", o.orderNo, "batchNo", b.batchNo,
                    "merchantId", o.merchantId, "name", merchantName(o.merchantId), "orderState", o.state,
                    "flag1", o.flag1, "orderDate", o.date,
                    "recieverName", o.to.contactName, "recieverPhone", o.to.contactMobile,
                    "recieverAddress", o.to.contactAddress, "receiverAddressDetail", o.to.contactDetailAddress,
                    "productTotalAmount", o.total, "expressFee", o.fee, "orderRealAmount", o.real,
                    "userRemark", o.remark, "cancelReason", o.cancelReason, "logisticsNo", o.logisticsNo),
                    "orderDetailEntities", lines));
        }
        return m("batchNo", b.batchNo, "orderDate", b.date, "couponList", used, "orderDetailList", orders);
    }

    // ---------------------------------------------------------------- after-sale

    /** 0: no request yet; 1: request waiting; 2: request handled. */
    private int flag4(Line l) {
        return l.afterSale == null ? 0 : l.afterSale.handleState == 0 ? 1 : 2;
    }

    private AfterSale afterSale(User u, Order o, List<Line> lines, long num, int applyType, int goodsState,
                                String reason, List<String> images) {
        AfterSale a = new AfterSale();
        a.id = id("as");
        a.no = "AS" + o.orderNo;
        a.userId = u.id;
        a.merchantId = o.merchantId;
        a.useState = applyType;
        a.goodsState = goodsState;
        a.reason = reason;
        a.num = num;
        a.date = System.currentTimeMillis();
        a.images = images;
        a.lines.addAll(lines);
        for (Line l : lines) l.afterSale = a;
        afterSales.add(a);
        return a;
    }

    private AfterSale afterSale(User u, String id) {
        for (AfterSale a : afterSales) if (a.id.equals(id) && a.userId.equals(u.id)) return a;
        throw new Fail("售后单不存在");
    }

    /**
     * flag4 "0": received lines without a request (their line id stands in the after-sale id,
     * state "0" once the after-sale time is over); "1"/"2": requests waiting/handled.
     */
    private Object afterSaleList(Req r) {
        User u = me(r);
        String flag4 = r.q("flag4") == null ? "0" : r.q("flag4");
        List<Object> list = new ArrayList<>();
        if ("0".equals(flag4)) {
            for (Batch b : batches(u)) {
                for (Order o : b.orders) {
                    if (o.state != 5) continue;
                    boolean over = System.currentTimeMillis() - o.receiveDate > AFTER_SALE_TIME;
                    for (Line l : o.lines) {
                        if (l.afterSale == null) {
                            list.add(m("orderAfterSaleId", l.id, "orderDate", o.date, "state", over ? "0" : "1",
                                    "customerDetails", Collections.singletonList(detailJson(l, l.num))));
                        }
                    }
                }
            }
        } else {
            List<AfterSale> mine = new ArrayList<>(afterSales);
            mine.sort(Comparator.comparingLong((AfterSale a) -> a.date).reversed());
            for (AfterSale a : mine) {
                if (a.userId.equals(u.id) && flag4.equals(String.valueOf(flag4(a.lines.get(0))))) {
                    list.add(m("orderAfterSaleId", a.id, "orderDate", a.date, "state", "1",
                            "customerDetails", detailsJson(a)));
                }
            }
        }
        return ok(page(list, r.num("pageNum", 0), r.num("pageSize", 30)));
    }

    private Object afterSaleDetail(Req r) {
        return ok(afterSaleJson(afterSale(me(r), r.q("orderAfterSaleId"))));
    }

    private Map<String, Object> afterSaleJson(AfterSale a) {
        return m("id", a.id, "afterSaleNo", a.no, "orderDate", a.date, "customerDetails", detailsJson(a),
                "useState", a.useState, "goodsState", a.goodsState, "num", String.valueOf(a.num),
                "afterSaleReason", a.reason, "afterSaleReasonImg", a.images, "handleState", a.handleState,
                "expressCode", a.expressCode, "merchantId", a.merchantId);
    }

    private List<Object> detailsJson(AfterSale a) {
        List<Object> list = new ArrayList<>();
        for (Line l : a.lines) list.add(detailJson(l, a.lines.size() == 1 ? a.num : l.num));
        return list;
    }

    private Map<String, Object> detailJson(Line l, long num) {
        return m("orderDetailId", l.id, "imgUrl", picture(l.sku), "productName", l.sku.product.name,
                "detailRealAmount", l.price * num, "attributeName", optionValues(l.sku), "num", String.valueOf(num));
    }

    /** A refund of a whole paid, unshipped batch. */
    private Object refundBatch(Req r) {
        User u = me(r);
        Batch b = batch(u, r.q("orderBatch"));
        for (Order o : b.orders) if (o.state != 3 || o.flag1 != 0) throw new Fail("该订单不能申请退款");
        for (Order o : b.orders) {
            long num = 0;
            for (Line l : o.lines) num += l.num;
            o.flag1 = 1;
            afterSale(u, o, o.lines, num, r.num("applyType", 0), r.num("goodsState", 0), r.q("afterSaleReason"),
                    new ArrayList<String>());
        }
        return ok(null);
    }

    /** A return or refund of one received line, with the uploaded photos as imgUrl fields. */
    private Object requestReturn(Req r) {
        User u = me(r);
        Line l = line(u, r.q("orderDetailId"));
        if (l.order.state != 5) throw new Fail("订单未收货，不能申请售后");
        if (l.afterSale != null) throw new Fail("该商品已申请售后");
        if (System.currentTimeMillis() - l.order.receiveDate > AFTER_SALE_TIME) throw new Fail("已超过售后期");
        int num = r.num("num", (int) l.num);
        if (num < 1 || num > l.num) throw new Fail("售后数量错误");
        afterSale(u, l.order, Collections.singletonList(l), num, r.num("applyType", 0), r.num("goodsState", 0),
                r.q("afterSaleReason"), new ArrayList<>(r.all("imgUrl")));
        return ok(null);
    }

    /** The return parcel's tracking number, once the request is approved. */
    private Object saveExpressCode(Req r) {
        AfterSale a = afterSale(me(r), r.q("orderAfterSaleId"));
        if (a.handleState != 1 || a.expressCode != null) throw new Fail("当前状态不能填写快递单号");
        if (empty(r.q("logisticsNo"))) throw new Fail("请填写快递单号");
        a.expressCode = r.q("logisticsNo");
        a.addressId = r.q("addressId");
        a.expressDate = System.currentTimeMillis();
        return ok(afterSaleJson(a));
    }

    // ---------------------------------------------------------------- comments and uploads

    /** One page of a product's comments, as content[0].commentInfos (content is empty past the end). */
    private Object commentList(Req r) {
        List<Object> infos = new ArrayList<>();
        for (Comment c : comments) {
            if (!c.line.sku.product.id.equals(r.seg(1))) continue;
            User u = users.get(c.userId);
            List<Object> pics = new ArrayList<>();
            for (String url : c.images) pics.add(m("resourceUrl", url));
            infos.add(m("id", c.id, "userName", commenter(c), "userHeadSculpture", anonymous(c) ? null : u.flag2,
                    "productScore", c.productScore, "content", c.content, "createDate", c.date,
                    "commentResource", pics));
        }
        List<?> page = (List<?>) page(infos, r.num("pageNum", 0), r.num("pageSize", 10)).get("content");
        List<Object> content = new ArrayList<>();
        if (!page.isEmpty()) content.add(m("commentInfos", page));
        return ok(m("content", content, "totalElements", infos.size()));
    }

    private Object addComment(Req r) {
        User u = me(r);
        JsonObject b = r.json();
        Line l = line(u, str(b, "orderDetailId"));
        if (l.order.state != 5) throw new Fail("订单未收货，不能评价");
        if (l.evaluateFlag != 0) throw new Fail("已经评价该商品");
        Comment c = new Comment();
        c.productScore = score(b, "productScore");
        c.descScore = score(b, "descScore");
        c.expressScore = score(b, "expressScore");
        c.serviceScore = score(b, "serviceScore");
        c.id = id("cm");
        c.userId = u.id;
        c.line = l;
        c.content = str(b, "content");
        c.flag1 = str(b, "flag1");
        c.date = System.currentTimeMillis();
        if (has(b, "commentPicUrlList")) {
            for (JsonElement e : b.getAsJsonArray("commentPicUrlList")) {
                c.images.add(str(e.getAsJsonObject(), "resourceUrl"));
            }
        }
        l.evaluateFlag = 1;
        comments.add(0, c);
        return ok(null);
    }

    private int score(JsonObject b, String name) {
        int v = has(b, name) ? b.get(name).getAsInt() : 0;
        if (v < 1 || v > 5) throw new Fail("请给商品评分");
        return v;
    }

    /** The 晒单 feed: every comment, newest first. */
    private Object showList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Comment c : comments) {
            Sku s = c.line.sku;
            list.add(m("id", c.id, "createDate", c.date, "userName", commenter(c),
                    "content", c.content, "evaluateImgUrlList", c.images, "productImg", picture(s),
                    "attribute", String.join(" ", optionValues(s)),
                    "price", c.line.price, "productId", s.product.id, "productType", s.product.type));
        }
        return ok(page(list, r.num("pageNum", 0), r.num("pageSize", 30)));
    }

    /** Keeps the "file" part of a multipart body and answers its URL (key at characters 45 to 65). */
    private Object upload(Req r) {
        String type = r.contentType == null ? "" : r.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) throw new Fail("请上传文件");
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            if (!head.matches("(?is).*name=\"file\".*")) continue;
            String data = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            String key = key();
            files.put(key, new Bytes(ct.find() ? ct.group(1) : "application/octet-stream",
                    data.getBytes(StandardCharsets.ISO_8859_1)));
            return ok(uploadPrefix + key + (name.find() && name.group(1) != null ? name.group(1) : ""));
        }
        throw new Fail("请上传文件");
    }

    private Object deleteUploads(Req r) {
        List<String> keys = r.list();
        for (String k : keys) if (!files.containsKey(k)) throw new Fail("文件不存在");
        for (String k : keys) files.remove(k);
        return ok(null);
    }

    private Object file(Req r) {
        String rest = r.seg(1);
        Bytes b = rest.length() >= 20 ? files.get(rest.substring(0, 20)) : null;
        if (b == null) throw new Fail(404, "文件不存在");
        return b;
    }

    private String key() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 20) sb.append(chars.charAt(random.nextInt(chars.length())));
        return files.containsKey(sb.toString()) ? key() : sb.toString();
    }

    // ---------------------------------------------------------------- helpers

    /** The caller, from "Authorization: Bearer <token>". */
    private User me(Req r) {
        User u = optionalUser(r);
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    private User optionalUser(Req r) {
        String token = bare(r.auth);
        return token == null || !tokens.containsKey(token) ? null : users.get(tokens.get(token));
    }

    private static String bare(String token) {
        if (token == null) return null;
        token = token.trim();
        if (token.startsWith("Bearer")) token = token.substring(6).trim();
        return token.isEmpty() ? null : token;
    }

    private User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.telephone.equals(phone)) return u;
        return null;
    }

    private Map<String, Object> userJson(User u) {
        return m("id", u.id, "username", u.telephone, "telephone", u.telephone, "nickname", u.nickname,
                "gender", u.gender, "birthday", u.birthday, "flag2", u.flag2);
    }

    /** A comment sent anonymously (flag1 "1") shows 匿名用户 and no avatar. */
    private boolean anonymous(Comment c) {
        return "1".equals(c.flag1);
    }

    private String commenter(Comment c) {
        return anonymous(c) ? "匿名用户" : displayName(users.get(c.userId));
    }

    private String displayName(User u) {
        return u.nickname != null && !u.nickname.isEmpty() ? u.nickname
                : u.telephone.substring(0, 3) + "****" + u.telephone.substring(7);
    }

    private String merchantName(String id) {
        for (Named n : seed.merchants) if (n.id.equals(id)) return n.name;
        return "商家" + id;
    }

    private Product product(String id) {
        Product p = id == null ? null : products.get(id);
        if (p == null) throw new Fail("商品不存在");
        return p;
    }

    private Sku sku(String id) {
        Sku s = id == null ? null : skus.get(id);
        if (s == null) throw new Fail("商品规格不存在");
        return s;
    }

    private CartLine cartLine(User u, String skuId) {
        for (CartLine l : u.cart) if (l.productSkuStockId.equals(skuId)) return l;
        return null;
    }

    private boolean inCategory(Product p, String categoryId) {
        for (Category c : path(p)) if (c.id.equals(categoryId)) return true;
        return false;
    }

    /** The product's category and its parents. */
    private List<Category> path(Product p) {
        List<Category> list = new ArrayList<>();
        for (Category c = categories.get(p.categoryId); c != null; c = categories.get(String.valueOf(c.parentId))) {
            list.add(c);
        }
        return list;
    }

    /** Products matching every given filter; the name matches product, brand or category names. */
    private List<Product> scope(String productId, String brandId, String categoryId, String name) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) {
            if (!empty(productId) && !p.id.equals(productId) || !empty(brandId) && !brandId.equals(p.brandId)
                    || !empty(categoryId) && !inCategory(p, categoryId)) continue;
            if (!empty(name)) {
                String key = name.trim().toLowerCase();
                StringBuilder names = new StringBuilder(p.name);
                for (Named b : seed.brands) if (b.id.equals(p.brandId)) names.append(' ').append(b.name);
                for (Category c : path(p)) names.append(' ').append(c.name);
                if (!names.toString().toLowerCase().contains(key)) continue;
            }
            list.add(p);
        }
        return list;
    }

    private List<String> optionValues(Sku s) {
        List<String> list = new ArrayList<>();
        for (String id : s.options) list.add(options.get(id)[1]);
        return list;
    }

    private String picture(Sku s) {
        return s.picture != null ? s.picture : s.product.pictures.get(0);
    }

    /** A row of the home list and of the product list. */
    private Map<String, Object> skuRow(Sku s) {
        List<String> names = new ArrayList<>();
        for (String id : s.options) names.add(options.get(id)[0] + "-" + options.get(id)[1]);
        return m("productId", s.product.id, "skuId", s.id, "productName", s.product.name, "resourceUrl", picture(s),
                "price", s.price, "originalPrice", s.originalPrice, "specListNames", names, "stockNumSell", s.stock);
    }

    private Map<String, Object> skuJson(Sku s) {
        return m("skuId", s.id, "productId", s.product.id, "productName", s.product.name, "skuUrl", picture(s),
                "skuPrice", s.price, "skuOriginalPrice", s.originalPrice, "stockNumSell", s.stock);
    }

    private List<Object> gifts(Product p) {
        List<Object> list = new ArrayList<>();
        for (String g : p.gifts) list.add(m("giftName", g));
        return list;
    }

    private List<Object> giftLines(Product p) {
        List<Object> list = new ArrayList<>();
        for (String g : p.gifts) list.add(m("productName", g));
        return list;
    }

    private List<Object> resources(List<String> urls) {
        List<Object> list = new ArrayList<>();
        if (urls != null) for (String u : urls) list.add(m("resourceUrl", u));
        return list;
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The signature of a pay request: a digest of its fields with this server's secret. */
    private String sign(String content) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256")
                .digest((content + "&key=" + secret).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(d);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean has(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull();
    }

    private static String str(JsonObject o, String name) {
        return has(o, name) ? o.get(name).getAsString() : null;
    }
}

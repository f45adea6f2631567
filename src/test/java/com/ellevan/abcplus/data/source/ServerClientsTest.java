/*
 * Builds the app's service clients by hand over one Retrofit that sends the bearer token of a
 * freshly registered user, then drives each repository through create-then-read round trips
 * against the local stub server. Setup order matters: the server must be up before register()
 * posts to it, and the RxAndroid main-thread hook must be in place before any repository
 * observable is blocked on. The after-class step removes the hook so later classes get the normal
 * main scheduler. Every test shares one user and one ServiceManager, so per-user results such as
 * the topic list see everything this class created.
 */
package com.ellevan.abcplus.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ellevan.abcplus.base.ServiceModule;
import com.ellevan.abcplus.data.beans.UploadTaskParams;
import com.ellevan.abcplus.data.beans.UploadTaskResult;
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.activities.PublishActivityRequestBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicCreatRequestBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.baseproject.config.ApiConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import stub.server.StubServer;

/**
 * A repository call through each of the server's clients, made by the app's ServiceModule and
 * handed out by its ServiceManager, against the server stand-in: what one call stores, the next
 * gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerClientsTest {

    /**
     * Built once in startServer and shared by every test; all its clients send the same registered
     * user's token.
     */
    private static ServiceManager serviceManager;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
        // The main thread would wait on itself in a blocking test: deliver in place instead.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                // Schedulers.immediate() runs main-thread work on whatever thread emits, so
                // toBlocking() calls never wait on the main looper.
                return Schedulers.immediate();
            }
        });
        // An earlier test in this sandbox may have fixed the main scheduler already: take the hook's.
        AndroidSchedulers.reset();
        // Registration must come before the client is built, because the interceptor captures this
        // token for every later request.
        String token = register();
        // The interceptor sets the Accept and Authorization headers on every outgoing request;
        // header() replaces any earlier value of the same name.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + token)
                        .build()))
                .build();
        // Uses the same ApiConfig.APP_DOMAIN base that register() posts to. The Gson converter and
        // RxJava adapter let each client return Observables of beans.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.APP_DOMAIN)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Each provider builds its client from the one Retrofit; ServiceManager takes the clients
        // positionally in this order.
        ServiceModule module = new ServiceModule();
        serviceManager = new ServiceManager(module.provideCommonClient(retrofit), module.provideUserInfoClient(retrofit),
                module.provideDynamicClient(retrofit), module.provideShopClient(retrofit),
                module.provideKownledgeClient(retrofit), module.provideInfoClient(retrofit),
                module.provideActivitiesClient(retrofit), module.provideCircleClient(retrofit));
    }

    @AfterClass
    public static void resetSchedulers() {
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    /** Signs a new user up on the server and returns the token it is given. */
    private static String register() throws Exception {
        // Eight random hex characters keep the name unique across runs against the same server.
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        // The phone is "1" followed by nanoTime modulo 10^10, with no zero padding. For example,
        // nanoTime 123456789012345 leaves 6789012345, giving the phone "16789012345".
        String json = "{\"name\":\"" + name + "\",\"phone\":\"1" + (System.nanoTime() % 10_000_000_000L)
                + "\",\"password\":\"secret123\"}";
        Request request = new Request.Builder()
                .url(ApiConfig.APP_DOMAIN + "api/v2/users")
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        // try-with-resources closes the response and its body once the token has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            // Expects a JSON object with a string "token" field. If the field is absent, get()
            // returns null and setup fails here.
            return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("token").getAsString();
        }
    }

    @Test
    public void activitiesClient_createdActivityComesBack() {
        ActivitiesRepository repository = new ActivitiesRepository(serviceManager);
        PublishActivityRequestBean request = new PublishActivityRequestBean();
        request.setTitle("周末三对三");
        request.setContent("球馆见");
        request.setDate("2026-06-06 09:00");

        // toBlocking().single() waits for exactly one emission and throws on an error, on no
        // value, or on more than one.
        ActivitiesBean created = repository.createActivity(request).toBlocking().single();
        // Reading back by the server-assigned id shows that the activity was stored, not just
        // echoed in the create reply.
        ActivitiesBean fetched = repository.getActivity(created.getId()).toBlocking().single();

        assertEquals("周末三对三", fetched.getTitle());
    }

    @Test
    public void shopClient_createdGoodsComesBack() {
        ShopRepository repository = new ShopRepository(serviceManager);
        SendGoodsDataBean goods = new SendGoodsDataBean();
        goods.setTitle("篮球");
        goods.setCategory_id(1);

        GoodsBean created = repository.createGoods(goods).toBlocking().single();
        // The repository looks goods up by a String id, so the numeric id is converted.
        GoodsBean fetched = repository.getGoodsById(String.valueOf(created.getId())).toBlocking().single();

        assertEquals("篮球", fetched.getTitle());
    }

    @Test
    public void shopClient_goodsVideosComeFirstInTheOrderSent() throws Exception {
        ShopRepository repository = new ShopRepository(serviceManager);
        String photo = upload("photo.png"), firstVideo = upload("first.mp4"), secondVideo = upload("second.mp4");
        SendGoodsDataBean goods = new SendGoodsDataBean();
        goods.setTitle("球鞋");
        goods.setCategory_id(1);
        // Sends one image-only entry first, then two entries that each pair a cover with a video.
        // The assertions expect the read-back list to hold the videos first, in the order sent,
        // with the plain photo at index 2.
        goods.setPhotos(Arrays.asList(new SendGoodsDataBean.SendMediaBean(photo),
                new SendGoodsDataBean.SendMediaBean(upload("cover1.png"), firstVideo),
                new SendGoodsDataBean.SendMediaBean(upload("cover2.png"), secondVideo)));

        GoodsBean created = repository.createGoods(goods).toBlocking().single();
        List<GoodsBean.MediaBean> photos = repository.getGoodsById(String.valueOf(created.getId())).toBlocking().single().getPhotos();

        assertEquals(firstVideo, photos.get(0).getVideo().getNode());
        assertEquals(secondVideo, photos.get(1).getVideo().getNode());
        assertEquals(photo, photos.get(2).getImage().getNode());
    }

    /** Uploads a small file as the app does and gives its node. */
    private static String upload(String name) throws Exception {
        // A fresh temp directory per call lets the same file name be uploaded twice without a
        // clash. The content is just the name's UTF-8 bytes.
        File file = new File(Files.createTempDirectory("goods").toFile(), name);
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        // Blocks for the single upload result and returns its node, which goods media entries
        // refer to.
        return new UpLoadRepository(serviceManager).doUploadTask(UpLoadRepository.createUploadParams("public", file.getAbsolutePath()), true, null)
                .toBlocking().single().getNode();
    }

    @Test
    public void dynamicClient_createdTopicIsListedAsMine() {
        BaseDynamicRepository repository = new BaseDynamicRepository(serviceManager);

        // The created topic is not used; blocking only waits for the create to finish, or throws
        // if it fails.
        repository.creatQATopic(new QATopicCreatRequestBean("投篮技巧", "怎么练三分")).toBlocking().single();
        List<QATopicListBean> mine = repository.getMyThemeList(0L, 20).toBlocking().single();

        // Exactly one topic is expected because no other test in this class creates topics for the
        // shared user.
        assertEquals(1, mine.size());
        assertEquals("投篮技巧", mine.get(0).getTitle());
    }

    @Test
    public void userInfoClient_notificationSettingComesBack() {
        BaseDynamicRepository repository = new BaseDynamicRepository(serviceManager);

        // The assertions below read the settings back with reward false and comment true.
        repository.setNotifacationSettings(false, true, null, null, null, null, null, null).toBlocking().single();

        // Each assertion fetches the settings again, so both values come from the server's stored
        // state.
        assertFalse(repository.getNotifacationSettings().toBlocking().single().isReward());
        assertTrue(repository.getNotifacationSettings().toBlocking().single().isComment());
    }

    @Test
    public void commonClient_uploadedFileComesBack() throws Exception {
        UpLoadRepository repository = new UpLoadRepository(serviceManager);
        File file = File.createTempFile("clip", ".txt");
        Files.write(file.toPath(), "第一节".getBytes(StandardCharsets.UTF_8));
        UploadTaskParams params = UpLoadRepository.createUploadParams("public", file.getAbsolutePath());

        UploadTaskResult result = repository.doUploadTask(params, true, null).toBlocking().single();

        // A plain client with no token fetches the returned URI, and the body must match the
        // uploaded UTF-8 text byte for byte.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(result.getUri()).build()).execute()) {
            assertEquals("第一节", response.body().string());
        }
    }
}

/*
 * Shows and edits the signed-in user's avatar, nickname, gender and birthday, starting from the
 * user cached by SPUtils, and saves the edits to the server when the screen is left. initView
 * fills the widgets and the fields gender, date and path. The gender dialog, the date picker and
 * the avatar upload each change one of those fields, and onBackPressed sends them all in one
 * update. An avatar is uploaded as soon as it is picked, and the uploading flag holds the update
 * back until that upload answers. A successful update rewrites the cached user and posts an event;
 * out clears the cached user and token instead.
 */
package com.gl.phone.app.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.response.ResUpdateUserInfo;
import com.gl.phone.app.response.ResUpload;
import com.gl.phone.app.utils.SPUtils;
import com.google.gson.JsonObject;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyImage;
import com.my.base.utils.MyToast;
import com.my.base.view.MyImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.nereo.multi_image_selector.Multi;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoActivity extends MyBaseActivity implements View.OnClickListener {
    protected MyImageView icon;
    protected EditText username;
    protected TextView sex;
    protected TextView birthday;

    /**
     * Gender code sent to the server: 0 for 男, 1 for 女, 3 for 保密.
     */
    private int gender = 3;
    /**
     * Index of the preselected dialog item, 0 to 2; 保密 has code 3 but index 2.
     */
    private int genderSelect = 2;
    private long birth;
    private BeanLogin login;
    /**
     * Avatar URL sent as flag2; it starts as the cached value and changes only when an upload
     * answers with status 0.
     */
    private String path;
    /**
     * True from the start of an avatar upload until it answers, by result or by error.
     */
    private boolean uploading;
    /**
     * Picked image paths; handed to the gallery as its preselection and replaced by its result.
     */
    private ArrayList<String> icons = new ArrayList<>();
    /**
     * Chosen birthday; null means none, which is sent and cached as 0.
     */
    Date date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_user_info);

        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon) {
            Multi.openGallery(this, 1, icons, 0);
        } else if (v.getId() == R.id.sex) {
            AlertDialog.Builder bd = new AlertDialog.Builder(this);
            bd.setTitle("性别");
            final String items[] = {
                    "男",
                    "女",
                    "保密"
            };
            // The dialog opens on genderSelect, and a choice maps to a code by its text; for
            // example, 保密 at index 2 gives gender 3.
            bd.setSingleChoiceItems(items, genderSelect, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strItem = items[which];
                    dialog.dismiss();
                    sex.setText(strItem);
                    if ("男".equals(strItem)) {
                        gender = 0;
                    } else if ("女".equals(strItem)) {
                        gender = 1;
                    } else {
                        gender = 3;
                    }
                }
            });
            bd.show();

        } else if (v.getId() == R.id.birthday) {
            selectBirthday();
        }
    }

    private void initView() {
        // The cached user is read here without a null check, so a signed-in user must be cached
        // before this screen opens.
        login = SPUtils.getInstance(this).getUser();

        // The stored gender is a numeric string; Integer.parseInt throws on null or non-numeric
        // text.
        gender = Integer.parseInt(login.getUser().getGender());
        long temp = login.getUser().getBirthday();
        if (temp > 0) {
            date = new Date(temp);
        }

        // path starts as the current avatar URL, so an update without a new upload sends that URL
        // back unchanged.
        path = login.getUser().getFlag2();

        icon = (MyImageView) findViewById(R.id.icon);
        icon.setOnClickListener(this);
        username = (EditText) findViewById(R.id.username);
        sex = (TextView) findViewById(R.id.sex);
        sex.setOnClickListener(this);
        birthday = (TextView) findViewById(R.id.birthday);
        birthday.setOnClickListener(this);

        // Only a non-empty URL is loaded; otherwise nothing is loaded into icon.
        if (login.getUser().getFlag2() != null && login.getUser().getFlag2().length() > 0) {
            MyImage.load(this, login.getUser().getFlag2(), icon);
        }
        username.setText(login.getUser().getNickname());
        birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(login.getUser().getBirthday()));

        // Puts the cursor at the trimmed length, e.g. after "Tom" in "Tom  ", which never exceeds
        // the text length.
        username.setSelection(username.getText().toString().trim().length());

        // Codes 0, 1 and 3 set the label and the dialog index; any other code leaves the label as
        // laid out and genderSelect at 2.
        if (gender == 0) {
            sex.setText("男");
            genderSelect = 0;
        } else if (gender == 1) {
            sex.setText("女");
            genderSelect = 1;
        }

        if (gender == 3) {
            sex.setText("保密");
            genderSelect = 2;
        }

        if (login.getUser().getBirthday() > 0) {
            date = new Date(login.getUser().getBirthday());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled, so a cancelled pick leaves icons and the
        // avatar as they were.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            icons = Multi.GalleryResult(data);

            // Only the first path is used; an empty result does nothing.
            if (icons.size() > 0) {
                MyImage.load(getApplicationContext(), icons.get(0), icon);

                // The file is sent as a multipart part named file, with its own file name and type
                // image/jpg.
                File file = new File(icons.get(0));
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/jpg"), file);
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                // The upload starts at once. Only status 0 replaces path. On any other status or
                // an error, the user is told and the earlier URL is kept and is what gets saved,
                // even though the new image is already shown. A back press made meanwhile saves
                // once the upload has answered.
                uploading = true;
                MyHttp.with(ApiService.class).upload(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResUpload>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                uploading = false;
                                e.printStackTrace();
                                MyToast.show(getApplicationContext(), "请求失败，请重试");
                                // If back was pressed meanwhile, the screen is finishing. This
                                // call then skips super and, with uploading now false, sends the
                                // update.
                                if (isFinishing()) onBackPressed();
                            }

                            @Override
                            public void onNext(ResUpload resUpload) {
                                uploading = false;
                                if (resUpload.getStatus() == 0) {
                                    path = resUpload.getData();
                                } else {
                                    MyToast.show(getApplicationContext(), resUpload.getMessage());
                                }
                                // As in onError, a pending back press now sends the update,
                                // carrying the new path only if the status was 0.
                                if (isFinishing()) onBackPressed();
                            }
                        });
            }
        }
    }

    private void selectBirthday() {
        // The picker opens on today and allows only the range set below; Calendar months count
        // from 0, so 0 is January and 11 is December.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1949, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2020, 11, 28);

        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            // The label shows the choice as yyyy-MM-dd; the date field, not the label, is what
            // onBackPressed sends.
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                birthday.setText(s.format(date));
                birth = date.getTime();
                UserInfoActivity.this.date = date;
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(true)
                .setDividerColor(0xFF444444)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    /**
     * super finishes the screen first. The request still runs afterwards, so its callbacks use the
     * application context. An update is sent on every back press, changed or not; while an avatar
     * upload is under way, it is sent when the upload answers, which calls this again.
     */
    @Override
    public void onBackPressed() {
        // A repeat call from an upload callback finds the screen already finishing and skips
        // super.
        if (!isFinishing()) super.onBackPressed();

        if (login == null || uploading) return;

        // The body carries id, nickname, the gender code, the birthday in milliseconds (0 for
        // none) and flag2 with the avatar path.
        JsonObject temp = new JsonObject();
        temp.addProperty("id", login.getUser().getId());
        temp.addProperty("nickname", username.getText().toString());
        temp.addProperty("gender", gender);
        temp.addProperty("birthday", date == null ? 0 : date.getTime());
        temp.addProperty("flag2", path);

        MyHttp.with(ApiService.class).updateUserInfo(temp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResUpdateUserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(getApplicationContext(), "更新失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ResUpdateUserInfo resUpdateUserInfo) {
                        // Status 0 writes the same values into the cached user, stores it through
                        // SPUtils and posts the response on the default EventBus; any other status
                        // only shows a toast.
                        if (resUpdateUserInfo.getStatus() == 0) {
                            login.getUser().setNickname(username.getText().toString());
                            login.getUser().setGender(gender + "");
                            login.getUser().setBirthday(date == null ? 0 : date.getTime());
                            login.getUser().setFlag2(path);
                            SPUtils.getInstance(getApplicationContext()).putUser(login);

                            EventBus.getDefault().post(resUpdateUserInfo);
                        } else {
                            MyToast.show(getApplicationContext(), "更新失败");
                        }
                    }
                });
    }

    public void out(View v) {
        // Clears the cached user, blanks the Authorization header and the token, and posts an
        // empty ResUpdateUserInfo, the same event type that a successful update posts.
        SPUtils.getInstance(getApplicationContext()).putUser(null);

        MyHttp.addHeader("Authorization", "");
        SPUtils.getInstance(this).putString("token", "");

        EventBus.getDefault().post(new ResUpdateUserInfo());

        MyToast.show(this, "退出成功");
        // finish() is called directly, not through onBackPressed, so logging out sends no update.
        finish();
    }
}

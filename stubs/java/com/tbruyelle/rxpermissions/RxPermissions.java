// Stand-in for RxPermissions (its RxJava 1 version), written from the app's calls: asks the platform for
// runtime permissions and tells whether all were granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * On subscription emits true when all permissions are granted. When some are not and the context is an
     * Activity, the platform asks the user and the answer (all granted or not) is emitted once given; otherwise
     * false is emitted at once.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (granted(context, permissions)) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } else if (context instanceof Activity) {
                    Asker asker = new Asker();
                    asker.permissions = permissions;
                    asker.subscriber = subscriber;
                    FragmentManager manager = ((Activity) context).getFragmentManager();
                    manager.beginTransaction().add(asker, Asker.class.getName()).commitAllowingStateLoss();
                } else {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /** Before Android 6 permissions are granted when the app is installed. */
    private static boolean granted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A fragment without a view that asks the platform and takes its answer, then removes itself. */
    public static class Asker extends Fragment {

        String[] permissions;
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (subscriber != null) {
                // An interrupted request gives no results, which counts as not granted.
                boolean all = grantResults.length > 0;
                for (int result : grantResults) {
                    all &= result == PackageManager.PERMISSION_GRANTED;
                }
                subscriber.onNext(all);
                subscriber.onCompleted();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

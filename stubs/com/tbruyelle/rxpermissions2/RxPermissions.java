// Stands in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions library, not served here):
// requestEach answers each permission from the Activity's actual permission state
// (checkSelfPermission / shouldShowRequestPermissionRationale); it shows no dialog.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> results = new ArrayList<Permission>();
        for (String name : permissions) {
            boolean granted = mActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && mActivity.shouldShowRequestPermissionRationale(name);
            results.add(new Permission(name, granted, rationale));
        }
        return Observable.fromIterable(results);
    }
}

/*
 * Initialises the device SDK when the process starts and holds static helpers that the activities
 * share: two dialog builders, getters for the mode codes used as handler message values, and
 * limits and defaults that depend on the temperature unit. The limit getters read Unit, so setUnit
 * must run before any of them, or calling equals on a null Unit throws NullPointerException. Any
 * Unit other than "℃" gets the second value in each getter.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tuya.smart.android.base.TuyaSmartSdk;

public class InkbirdSmartController extends Application {

    /**
     * Activities put these codes in Message.what when a device frame reports a different mode.
     */
    private static final int TEMP_CONTROL_MODE = 0,
            HUMIDITY_CONTROL_MODE = 1,
            COOKING_MODE = 2,
            TIME_CONTROL_MODE = 3;
    /**
     * Each getter overwrites its field with the value for the current Unit, so a field holds only
     * what was last computed.
     */
    public static int NEGATIVE_MAX, PositiveMaxTemp, DefTemp, MaxCA, MinCook, MaxCook, DefCT, DefAT;
    public static String Unit;
    /**
     * Replaced by every call to getProgressDialog.
     */
    public static ProgressDialog progressDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity creates a panel.
        TuyaSmartSdk.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static ProgressDialog getProgressDialog(Context context){
        progressDialog = new ProgressDialog(context, AlertDialog.THEME_TRADITIONAL);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * Inflates the loading layout, starts its animation and uses the inner dialog_view layout,
     * filling the dialog, as the content; cancelable, so Back closes it.
     */
    public static Dialog getDialog(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView loadingImage = (ImageView) v.findViewById(R.id.iv_Loading);
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        loadingImage.startAnimation(loadingAnimation);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    public static int getTempControlMode() {
        return TEMP_CONTROL_MODE;
    }

    public static int getHumidityControlMode() {
        return HUMIDITY_CONTROL_MODE;
    }

    public static int getCookingMode() {
        return COOKING_MODE;
    }

    public static int getTimeControlMode() {
        return TIME_CONTROL_MODE;
    }

    public static void setUnit(String unit) {
        Unit = unit;
    }

    public static String getUnit() {
        return Unit;
    }

    public static int getPositiveMaxTemp() {
        // For example 120 for "℃" and 248 otherwise, the same limit expressed in Fahrenheit.
        if (Unit.equals("℃")){
            PositiveMaxTemp = 120;
        }else {
            PositiveMaxTemp = 248;
        }
        return PositiveMaxTemp;
    }

    public static int getNegativeMax() {
        if (Unit.equals("℃")){
            NEGATIVE_MAX = 50;
        }else {
            NEGATIVE_MAX = 58;
        }
        return NEGATIVE_MAX;
    }

    public static int getDefTemp() {
        if (Unit.equals("℃")){
            DefTemp = 25;
        }else {
            DefTemp = 78;
        }
        return DefTemp;
    }

    public static int getMaxCA() {
        if (Unit.equals("℃")){
            InkbirdSmartController.MaxCA = 9;
        }else {
            MaxCA = 15;
        }
        return MaxCA;
    }

    public static int getMaxCook() {
        // 350 ℃ and 662 ℉ are the same upper cooking limit.
        if (Unit.equals("℃")){
            MaxCook = 350;
        }else {
            MaxCook = 662;
        }
        return MaxCook;
    }

    public static int getMinCook() {
        if (Unit.equals("℃")){
            MinCook = 30;
        }else {
            MinCook = 86;
        }
        return MinCook;
    }

    public static int getDefAT(){
        if (Unit.equals("℃")){
            DefAT = 110;
        }else {
            DefAT = 230;
        }
        return DefAT;
    }

    public static int getDefCT(){
        if (Unit.equals("℃")){
            DefCT = 100;
        }else {
            DefCT = 210;
        }
        return DefCT;
    }
}

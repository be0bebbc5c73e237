package com.tuya.smart.android.base;

/**
 * Ids of the SDK's strings. Kept by hand: each value equals the app R's id of the same name,
 * so Context.getString resolves them in the app's resources.
 */
public final class R {
    public static final class string {
        public static final int control_data_error = 0x7f090000;
        public static final int control_data_error_code = 0x7f090001;
        public static final int phone_number_is_not_correct = 0x7f090004;
        public static final int verification_code_is_not_correct = 0x7f09001b;
    }
}

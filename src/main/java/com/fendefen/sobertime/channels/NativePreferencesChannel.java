/*
 * Answers Flutter method-channel calls by reading and writing the app's default SharedPreferences
 * under the call's "key" argument. process matches call.method against a getter or setter name for
 * each value type, replies once through result, and returns that same result object. Setters write
 * with apply, so the reply of true comes before the value reaches disk. Doubles are kept as
 * floats, so precision is narrowed when written and when read back.
 */
package com.fendefen.sobertime.channels;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NativePreferencesChannel {

    public MethodChannel.Result process(android.content.Context context, MethodChannel.Result result, MethodCall call) {
        if (call.method.equals("getBool")) {

            // Parameters required: key, default
            final String key = call.argument("key");
            // The "default" argument must be present, because unboxing a null Boolean into a
            // boolean throws before any reply is sent.
            final boolean defaultValue = call.argument("default");

            // getBoolean returns defaultValue only when the key is absent, and throws
            // ClassCastException if the key holds a value of another type.
            result.success(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defaultValue));

        } else if (call.method.equals("getString")) {

            // Parameters required: key, default
            final String key = call.argument("key");
            final String defaultValue = call.argument("default");

            result.success(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, defaultValue));

        } else if (call.method.equals("getInt")) {

            // Parameters required: key, default
            final String key = call.argument("key");
            // As with getBool, a null Integer here fails when it is unboxed into getInt.
            final Integer defaultValue = call.argument("default");

            result.success(PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, defaultValue));

        } else if (call.method.equals("getLong")) {

            // Parameters required: key, default
            final String key = call.argument("key");
            // The codec delivers a Dart int that fits in 32 bits as Integer and a larger one as
            // Long, so either is taken.
            final Number defaultValue = call.argument("default");

            // For example, a Dart default of 5 arrives as Integer 5 and is passed on as 5L.
            result.success(PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(key, defaultValue.longValue()));

        } else if (call.method.equals("getDouble")) {

            // Parameters required: key, default
            final String key = call.argument("key");
            // The double default is narrowed with floatValue, because the value is stored as a
            // float.
            final Double defaultValue = call.argument("default");

            // The float goes through Float.toString before it becomes a Double, so a stored 0.1f
            // replies 0.1 instead of the 0.10000000149011612 that plain widening gives.
            result.success(new Double(Float.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat(key, defaultValue.floatValue())).toString()));

        } else if (call.method.equals("setBool")) {

            // Parameters required: key, value
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Each setter opens its own editor and writes a single key per call.
            SharedPreferences.Editor prefEdit = sharedPref.edit();

            final String key = call.argument("key");
            final boolean value = call.argument("value");

            prefEdit.putBoolean(key, value);
            // apply updates the in-memory map at once and writes to disk in the background, so a
            // get made straight afterwards already sees the new value.
            prefEdit.apply();

            // The reply is true whatever the disk write does later, because apply reports no
            // outcome.
            result.success(true);

        } else if (call.method.equals("setInt")) {

            // Parameters required: key, value
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sharedPref.edit();

            final String key = call.argument("key");
            // This Integer is unboxed through intValue, so the value must not be null.
            final Integer value = call.argument("value");

            prefEdit.putInt(key, value.intValue());
            prefEdit.apply();

            result.success(true);

        } else if (call.method.equals("setString")) {

            // Parameters required: key, value
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sharedPref.edit();

            final String key = call.argument("key");
            final String value = call.argument("value");

            prefEdit.putString(key, value);
            prefEdit.apply();

            result.success(true);

        } else if (call.method.equals("setLong")) {

            // Parameters required: key, value
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sharedPref.edit();

            final String key = call.argument("key");
            // The codec sends Dart ints that fit in 32 bits as Integer and larger ones as Long.
            final Number value = call.argument("value");

            // For example, 3000000000 arrives as Long and 7 as Integer, and both are stored as
            // long.
            prefEdit.putLong(key, value.longValue());
            prefEdit.apply();

            result.success(true);

        } else if (call.method.equals("setDouble")) {

            // Parameters required: key, value
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sharedPref.edit();

            final String key = call.argument("key");
            final Double value = call.argument("value");

            // The double is narrowed to the nearest float, and values past the float range become
            // Infinity; getDouble then restores short decimals such as 0.1 through its string
            // step.
            prefEdit.putFloat(key, new Float(value.doubleValue()));
            prefEdit.apply();

            result.success(true);

        }
        // The same result object is returned, and a method name that matches no branch gets no
        // reply.
        return result;
    }

}

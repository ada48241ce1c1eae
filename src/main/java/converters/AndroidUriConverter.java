/*
 * Converts a JavaScript string into an android.net.Uri for Expo module arguments. It declares
 * STRING as the required native type and reports itself as non-trivial, and nullable is passed to
 * the base class.
 */
package converters;

import expo.modules.kotlin.types.DynamicAwareTypeConverters;

import android.net.Uri;

import com.facebook.react.bridge.Dynamic;

import expo.modules.kotlin.jni.ExpectedType;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.jni.CppType;

public final class AndroidUriConverter extends DynamicAwareTypeConverters {
   public AndroidUriConverter(boolean nullable) {
      super(nullable);
   }

   @Override
   public ExpectedType getCppRequiredTypes() {
      return new ExpectedType(CppType.STRING);
   }

   @Override
   public boolean isTrivial() {
      return false;
   }

   @Override
   public Uri convertFromAny(Object value, AppContext appContext) {
      // A non-String value fails the cast with a ClassCastException, and Uri.parse itself does not
      // validate the string.
      return Uri.parse((String)value);
   }

   @Override
   public Uri convertFromDynamic(Dynamic value, AppContext appContext) {
      return Uri.parse(value.asString());
   }
}

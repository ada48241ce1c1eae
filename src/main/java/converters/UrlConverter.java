/*
 * Turns a JavaScript string into a java.net.URL for Expo module arguments. It requires a native
 * STRING and reports itself as non-trivial, and nullable goes to the base class.
 */
package converters;

import expo.modules.kotlin.types.DynamicAwareTypeConverters;

import com.facebook.react.bridge.Dynamic;

import expo.modules.kotlin.jni.ExpectedType;

import java.net.MalformedURLException;
import java.net.URL;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.jni.CppType;

public final class UrlConverter extends DynamicAwareTypeConverters {
   public UrlConverter(boolean nullable) {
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
   public URL convertFromAny(Object value, AppContext appContext) throws MalformedURLException {
      // The URL constructor throws the declared MalformedURLException when the string has no
      // protocol or an unknown one, for example a bare path such as "/ads".
      return new URL((String)value);
   }

   @Override
   public URL convertFromDynamic(Dynamic value, AppContext appContext) throws MalformedURLException {
      return new URL(value.asString());
   }
}

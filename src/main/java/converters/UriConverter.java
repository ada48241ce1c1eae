/*
 * Turns a JavaScript string into a java.net.URI for Expo module arguments. It requires a native
 * STRING and reports itself as non-trivial, and nullable goes to the base class.
 */
package converters;

import expo.modules.kotlin.types.DynamicAwareTypeConverters;

import com.facebook.react.bridge.Dynamic;

import expo.modules.kotlin.jni.ExpectedType;

import java.net.URI;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.jni.CppType;

public final class UriConverter extends DynamicAwareTypeConverters {
   public UriConverter(boolean nullable) {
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
   public URI convertFromAny(Object value, AppContext appContext) {
      // URI.create throws IllegalArgumentException when the string violates URI syntax, for
      // example when it contains a space.
      return URI.create((String)value);
   }

   @Override
   public URI convertFromDynamic(Dynamic value, AppContext appContext) {
      return URI.create(value.asString());
   }
}

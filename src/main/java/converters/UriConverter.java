package converters;

import Qb.w_2;

import com.facebook.react.bridge.Dynamic;

import expo.modules.kotlin.jni.ExpectedType;

import java.net.URI;

import expo.modules.kotlin.AppContext;
import Jb.a_2;

public final class UriConverter extends w_2 {
   public UriConverter(boolean nullable) {
      super(nullable);
   }

   @Override
   public ExpectedType b() {
      return new ExpectedType(a_2.STRING);
   }

   @Override
   public boolean c() {
      return false;
   }

   /**
    * URI.create throws unchecked IllegalArgumentException for malformed text. A non-String value
    * fails the cast with ClassCastException.
    */
   @Override
   public URI e(Object value, AppContext appContext) {
      URI uri = URI.create((String)value);
      return uri;
   }

   @Override
   public URI f(Dynamic value, AppContext appContext) {
      URI uri = URI.create(value.asString());
      return uri;
   }
}

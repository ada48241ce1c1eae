package converters;

import Qb.w_2;

import com.facebook.react.bridge.Dynamic;

import expo.modules.kotlin.jni.ExpectedType;

import java.net.MalformedURLException;
import java.net.URL;

import expo.modules.kotlin.AppContext;
import Jb.a_2;

public final class UrlConverter extends w_2 {
   public UrlConverter(boolean nullable) {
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
    * A malformed spec or unknown protocol throws MalformedURLException, which propagates to the
    * caller. A non-String value fails the cast.
    */
   @Override
   public URL e(Object value, AppContext appContext) throws MalformedURLException {
      String spec = (String)value;
      return new URL(spec);
   }

   @Override
   public URL f(Dynamic value, AppContext appContext) throws MalformedURLException {
      String spec = value.asString();
      return new URL(spec);
   }
}

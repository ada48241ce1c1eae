package converters;

import Qb.w_2;

import android.net.Uri;

import com.facebook.react.bridge.Dynamic;

import expo.modules.kotlin.jni.ExpectedType;

import expo.modules.kotlin.AppContext;
import Jb.a_2;

public final class AndroidUriConverter extends w_2 {
   public AndroidUriConverter(boolean nullable) {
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

   @Override
   public Uri e(Object value, AppContext appContext) {
      // Uri.parse does not validate its input, so malformed text yields a Uri instead of an
      // exception.
      Uri uri = Uri.parse((String)value);
      return uri;
   }

   @Override
   public Uri f(Dynamic value, AppContext appContext) {
      Uri uri = Uri.parse(value.asString());
      return uri;
   }
}

/*
 * Checks the React Native package registration of the SVG views and modules over a Robolectric
 * application context. Every advertised view manager name must build a manager that reports that
 * same name, and unknown names must give null. The two native modules are looked up by name, and
 * their module infos are checked as well.
 */
package com.horcrux.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.uimanager.ViewManager;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SvgPackageTest {
  private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private final SvgPackage svg = new SvgPackage();

  @Test
  public void createsEachViewManagerByItsName() {
    List<String> names = svg.getViewManagerNames(context);
    // The count pins the registry size, so adding or removing a view manager means updating this
    // number.
    assertEquals(29, names.size());
    for (String name : names) {
      assertEquals(name, svg.createViewManager(context, name).getName());
    }
    ViewManager first = svg.createViewManager(context, "RNSVGPath");
    // A second build of the same name must give a distinct object, so managers are not cached
    // between calls.
    assertNotSame(first, svg.createViewManager(context, "RNSVGPath"));
    assertNull(svg.createViewManager(context, "RNSVGNoSuchView"));
  }

  @Test
  public void givesTheTwoModulesByNameAndTheirInfos() {
    assertTrue(svg.getModule("RNSVGSvgViewModule", context) instanceof SvgViewModule);
    assertTrue(svg.getModule("RNSVGRenderableModule", context) instanceof RNSVGRenderableManager);
    assertNull(svg.getModule("NoSuchModule", context));

    Map<String, ReactModuleInfo> infos = svg.getReactModuleInfoProvider().getReactModuleInfos();
    // Only the two modules appear in the infos map, keyed by the same names that getModule
    // accepts.
    assertEquals(2, infos.size());
    assertEquals(RNSVGRenderableManager.class.getName(), infos.get("RNSVGRenderableModule").className());
    assertTrue(infos.get("RNSVGSvgViewModule").isTurboModule());
  }
}

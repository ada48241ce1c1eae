/*
 * Registers the SVG native views and modules with React Native. View managers live in a name-keyed
 * map that getViewManagersMap builds once and caches. Each entry wraps a Provider, so no manager
 * object exists until createViewManager asks for one by name. getViewManagers and
 * getViewManagerNames return copies of that same map's values and keys. Native modules are created
 * by name in getModule. getReactModuleInfoProvider describes them either through a generated
 * provider class loaded by reflection or, when that class is absent, by reading the ReactModule
 * annotation on each module class.
 */
package com.horcrux.svg;

import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

public class SvgPackage extends TurboReactPackage implements ViewManagerOnDemandReactPackage {

  /**
   * Null until the first call to getViewManagersMap; after that, every lookup reuses the same map.
   */
  private Map<String, ModuleSpec> mViewManagers;

  private Map<String, ModuleSpec> getViewManagersMap(ReactApplicationContext reactContext) {
    // The map is built only on the first call, and later calls return the cached map whatever
    // context they pass.
    if (mViewManagers == null) {
      // Entries go into a local map first, and mViewManagers is assigned only after all of them
      // are in.
      Map<String, ModuleSpec> viewManagers = MapBuilder.newHashMap();

      // Each key is the name createViewManager looks up. The value is a view-manager ModuleSpec
      // whose Provider builds a new manager each time get is called, so registering all entries
      // here creates none of them.
      viewManagers.put(
          "RNSVGGroup",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  // Runs only when the spec's provider is asked for an instance, for example by
                  // createViewManager with the name above.
                  return new RenderableViewManager.GroupViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGPath",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.PathViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGCircle",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.CircleViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGEllipse",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.EllipseViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGLine",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.LineViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGRect",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.RectViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGText",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.TextViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGTSpan",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.TSpanViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGTextPath",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.TextPathViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGImage",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.ImageViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGClipPath",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.ClipPathViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGDefs",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.DefsViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGUse",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.UseViewManager();
                }
              }));

      viewManagers.put(
          "RNSVGSymbol",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.SymbolManager();
                }
              }));

      viewManagers.put(
          "RNSVGLinearGradient",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.LinearGradientManager();
                }
              }));

      viewManagers.put(
          "RNSVGRadialGradient",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.RadialGradientManager();
                }
              }));

      viewManagers.put(
          "RNSVGPattern",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.PatternManager();
                }
              }));

      viewManagers.put(
          "RNSVGMask",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.MaskManager();
                }
              }));

      viewManagers.put(
          "RNSVGFilter",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FilterManager();
                }
              }));

      viewManagers.put(
          "RNSVGFeBlend",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeBlendManager();
                }
              }));

      viewManagers.put(
          "RNSVGFeColorMatrix",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeColorMatrixManager();
                }
              }));

      viewManagers.put(
          "RNSVGFeComposite",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeCompositeManager();
                }
              }));

      viewManagers.put(
          "RNSVGFeFlood",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeFloodManager();
                }
              }));

      viewManagers.put(
          "RNSVGFeGaussianBlur",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeGaussianBlurManager();
                }
              }));

      viewManagers.put(
          "RNSVGFeMerge",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeMergeManager();
                }
              }));

      viewManagers.put(
          "RNSVGFeOffset",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeOffsetManager();
                }
              }));

      viewManagers.put(
          "RNSVGForeignObject",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.ForeignObjectManager();
                }
              }));

      viewManagers.put(
          "RNSVGMarker",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.MarkerManager();
                }
              }));

      // The only entry whose manager is not one of the RenderableViewManager nested classes.
      viewManagers.put(
          "RNSVGSvgViewAndroid",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new SvgViewManager();
                }
              }));

      // Cached so that createViewManager, getViewManagers and getViewManagerNames all read the
      // same set of entries.
      mViewManagers = viewManagers;
    }

    return mViewManagers;
  }

  /**
   * This package contributes no JavaScript modules; the returned list is empty and immutable.
   */
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }

  @Override
  public ViewManager createViewManager(ReactApplicationContext reactContext, String viewManagerName) {
    // A name missing from the map, including one that differs only in case, yields a null spec.
    ModuleSpec spec = getViewManagersMap(reactContext).get(viewManagerName);
    // Each call builds a fresh manager through the provider, so two requests for the same name get
    // two distinct instances. An unknown name returns null rather than throwing.
    return spec != null ? (ViewManager) spec.getProvider().get() : null;
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    // Only the two names below create modules, each call returning a new instance bound to the
    // given context; any other name returns null.
    switch (name) {
      case "RNSVGSvgViewModule":
        return new SvgViewModule(reactContext);
      case "RNSVGRenderableModule":
        return new RNSVGRenderableManager(reactContext);
      default:
        return null;
    }
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    // Prefers a provider class named after this package with a double-dollar suffix. It must be on
    // the classpath and have an accessible no-argument constructor for newInstance to succeed.
    try {
      Class reactModuleInfoProviderClass =
          Class.forName("com.horcrux.svg.SvgPackage$$ReactModuleInfoProvider");
      return (ReactModuleInfoProvider) reactModuleInfoProviderClass.newInstance();
    } catch (ClassNotFoundException e) {
      // Without the generated provider, build the module infos from the module annotations
      return new ReactModuleInfoProvider() {
        @Override
        public Map getReactModuleInfos() {
          // A new map is built on every call, keyed by each module's annotated name, so nothing
          // here is cached.
          Map<String, ReactModuleInfo> reactModuleInfoMap = new HashMap<>();

          // Every class listed must carry the ReactModule annotation; otherwise getAnnotation returns
          // null and the loop throws a NullPointerException.
          Class<?>[] moduleList =
              new Class<?>[] {
                SvgViewModule.class,
                RNSVGRenderableManager.class
              };

          // For each listed class, the annotation supplies the name and the flags, and the class's
          // binary name is stored alongside them.
          for (Class<?> cls : moduleList) {
            ReactModule reactModule = cls.getAnnotation(ReactModule.class);

            // The annotated name serves as both the map key and the info's name. The last argument
            // is passed as true for every module rather than read from the annotation.
            reactModuleInfoMap.put(
                reactModule.name(),
                new ReactModuleInfo(
                    reactModule.name(),
                    cls.getName(),
                    reactModule.canOverrideExistingModule(),
                    reactModule.needsEagerInit(),
                    reactModule.isCxxModule(),
                    true));
          }
          return reactModuleInfoMap;
        }
      };
    } catch (InstantiationException | IllegalAccessException e) {
      // A provider class that is present but cannot be instantiated is fatal, with the cause
      // wrapped. A missing class, by contrast, takes the annotation fallback above.
      throw new RuntimeException(
          "No ReactModuleInfoProvider for MyPackage$$ReactModuleInfoProvider", e);
    }
  }

  @Override
  protected List<ModuleSpec> getViewManagers(ReactApplicationContext reactContext) {
    // Returns a new list of every spec in the cached map; because the map is a HashMap, the list
    // order is not defined.
    return new ArrayList<>(getViewManagersMap(reactContext).values());
  }

  @Override
  public List<String> getViewManagerNames(ReactApplicationContext reactContext) {
    // A new list of the map's keys, in the same undefined order; these are exactly the names
    // createViewManager accepts.
    return new ArrayList<>(getViewManagersMap(reactContext).keySet());
  }
}

// Stand-in for the SVG renderer of react-native-svg: only what SvgPackage creates.
package com.horcrux.svg;

import com.facebook.react.uimanager.ViewManager;

/** The renderable elements' view managers, each known to JavaScript by its name. */
public class RenderableViewManager extends ViewManager {
  private final String name;

  /**
   * Keeps only the name that JavaScript uses; unlike react-native-svg's managers, these take no
   * props and create no views or shadow nodes, so nothing is drawn.
   */
  RenderableViewManager(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  public static class GroupViewManager extends RenderableViewManager {
    public GroupViewManager() {
      super("RNSVGGroup");
    }
  }

  public static class PathViewManager extends RenderableViewManager {
    public PathViewManager() {
      super("RNSVGPath");
    }
  }

  public static class CircleViewManager extends RenderableViewManager {
    public CircleViewManager() {
      super("RNSVGCircle");
    }
  }

  public static class EllipseViewManager extends RenderableViewManager {
    public EllipseViewManager() {
      super("RNSVGEllipse");
    }
  }

  public static class LineViewManager extends RenderableViewManager {
    public LineViewManager() {
      super("RNSVGLine");
    }
  }

  public static class RectViewManager extends RenderableViewManager {
    public RectViewManager() {
      super("RNSVGRect");
    }
  }

  public static class TextViewManager extends RenderableViewManager {
    public TextViewManager() {
      super("RNSVGText");
    }
  }

  public static class TSpanViewManager extends RenderableViewManager {
    public TSpanViewManager() {
      super("RNSVGTSpan");
    }
  }

  public static class TextPathViewManager extends RenderableViewManager {
    public TextPathViewManager() {
      super("RNSVGTextPath");
    }
  }

  public static class ImageViewManager extends RenderableViewManager {
    public ImageViewManager() {
      super("RNSVGImage");
    }
  }

  public static class ClipPathViewManager extends RenderableViewManager {
    public ClipPathViewManager() {
      super("RNSVGClipPath");
    }
  }

  public static class DefsViewManager extends RenderableViewManager {
    public DefsViewManager() {
      super("RNSVGDefs");
    }
  }

  public static class UseViewManager extends RenderableViewManager {
    public UseViewManager() {
      super("RNSVGUse");
    }
  }

  public static class SymbolManager extends RenderableViewManager {
    public SymbolManager() {
      super("RNSVGSymbol");
    }
  }

  public static class LinearGradientManager extends RenderableViewManager {
    public LinearGradientManager() {
      super("RNSVGLinearGradient");
    }
  }

  public static class RadialGradientManager extends RenderableViewManager {
    public RadialGradientManager() {
      super("RNSVGRadialGradient");
    }
  }

  public static class PatternManager extends RenderableViewManager {
    public PatternManager() {
      super("RNSVGPattern");
    }
  }

  public static class MaskManager extends RenderableViewManager {
    public MaskManager() {
      super("RNSVGMask");
    }
  }

  public static class FilterManager extends RenderableViewManager {
    public FilterManager() {
      super("RNSVGFilter");
    }
  }

  public static class FeBlendManager extends RenderableViewManager {
    public FeBlendManager() {
      super("RNSVGFeBlend");
    }
  }

  public static class FeColorMatrixManager extends RenderableViewManager {
    public FeColorMatrixManager() {
      super("RNSVGFeColorMatrix");
    }
  }

  public static class FeCompositeManager extends RenderableViewManager {
    public FeCompositeManager() {
      super("RNSVGFeComposite");
    }
  }

  public static class FeFloodManager extends RenderableViewManager {
    public FeFloodManager() {
      super("RNSVGFeFlood");
    }
  }

  public static class FeGaussianBlurManager extends RenderableViewManager {
    public FeGaussianBlurManager() {
      super("RNSVGFeGaussianBlur");
    }
  }

  public static class FeMergeManager extends RenderableViewManager {
    public FeMergeManager() {
      super("RNSVGFeMerge");
    }
  }

  public static class FeOffsetManager extends RenderableViewManager {
    public FeOffsetManager() {
      super("RNSVGFeOffset");
    }
  }

  public static class ForeignObjectManager extends RenderableViewManager {
    public ForeignObjectManager() {
      super("RNSVGForeignObject");
    }
  }

  public static class MarkerManager extends RenderableViewManager {
    public MarkerManager() {
      super("RNSVGMarker");
    }
  }
}

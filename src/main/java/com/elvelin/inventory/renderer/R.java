package com.elvelin.inventory.renderer;

/** Wrapper class for generated resources */
public final class R {

  private R() {}

  /** Wrapper class for generated colors */
  public static final class color {

    public static final int o7renderer_dialog_negative_button = 0x7f0601b5;

    public static final int o7renderer_dialog_negative_button_background = 0x7f0601b6;

    public static final int o7renderer_dialog_positive_button = 0x7f0601b7;

    public static final int o7renderer_dialog_positive_button_background = 0x7f0601b8;

    public static final int o7renderer_spinner_color_grey = 0x7f0601b9;

    public static final int o7renderer_spinner_color_red = 0x7f0601ba;

    private color() {}
  }

  /** Wrapper class for generated drawables */
  public static final class drawable {

    public static final int button_dialog_positive_ripple = 0x7f08013d;

    public static final int navidad_renderer_button_background = 0x7f080445;

    public static final int navidad_renderer_close = 0x7f080446;

    public static final int navidad_renderer_default_ripple = 0x7f080447;

    public static final int navidad_renderer_forward = 0x7f080448;

    public static final int navidad_renderer_refresh = 0x7f080449;

    public static final int navidad_renderer_sound_off = 0x7f08044a;

    public static final int navidad_renderer_sound_on = 0x7f08044b;

    public static final int o7renderer_dialog_spinner_progress_drawable = 0x7f08045b;

    private drawable() {}
  }

  /** Wrapper class for generated id */
  public static final class id {

    public static final int navidad_close_button = 0x7f0a0555;

    public static final int navidad_main_controls_layout = 0x7f0a0556;

    public static final int navidad_sound_button = 0x7f0a0557;

    public static final int view_layout = 0x7f0a085f;

    private id() {}
  }

  /** Wrapper class for generated layouts */
  public static final class layout {

    public static final int navidad_main_controls_layout = 0x7f0d029c;

    public static final int navidad_view_layout = 0x7f0d029d;

    private layout() {}
  }

  /** Wrapper class for generated strings */
  public static final class string {

    /** Application name */
    public static final int app_name = 0x7f120055;

    public static final int o7renderer_dialog_skip_video_body = 0x7f1203b6;

    public static final int o7renderer_dialog_skip_video_resume = 0x7f1203b7;

    public static final int o7renderer_dialog_skip_video_skip = 0x7f1203b8;

    public static final int o7renderer_dialog_skip_video_title = 0x7f1203b9;

    private string() {}
  }

  /** Wrapper class for generated styles */
  public static final class style {

    public static final int FullScreenRendererTheme = 0x7f130122;

    public static final int O7RendererCustomDialog = 0x7f130141;

    public static final int O7RendererTheme_Dialog = 0x7f130142;

    public static final int O7RendererTheme_Dialog_Negative = 0x7f130143;

    public static final int O7RendererTheme_Dialog_Positive = 0x7f130144;

    private style() {}
  }
}

package net.zenvevik.evo;

public final class R {
	public static final class color {
		public static final int drawer_background = 2131558455;
		public static final int text_primary = 2131558552;
		public static final int text_secondary = 2131558553;
	}

	public static final class drawable {
		public static final int debug_drawer_header_bg = 2130837883;
		public static final int debug_drawer_icon_edit = 2130837884;
		public static final int debug_drawer_shadow = 2130837885;
		public static final int debug_touch_background = 2130837886;
		public static final int drawer_icon_edit = 2130837900;
		public static final int drawer_icon_overflow = 2130837901;
		public static final int drawer_icon_refresh = 2130837902;
		public static final int drawer_section_header_bg = 2130837903;
	}

	public static final class id {
		public static final int btn_draw = 2131624096;
		public static final int btn_screenshot = 2131624095;
		public static final int btn_send = 2131624098;
		public static final int debug_button_refresh = 2131624101;
		public static final int debug_log_text = 2131624099;
		public static final int debug_section_container = 2131624094;
		public static final int debug_widget_button = 2131624108;
		public static final int debug_widget_container = 2131624102;
		public static final int debug_widget_label = 2131624109;
		public static final int debug_widget_spinner = 2131624111;
		public static final int debug_widget_switch = 2131624112;
		public static final int debug_widget_text = 2131624110;
		public static final int debug_widget_title = 2131624100;
		public static final int dialog_input = 2131624093;
		public static final int dialog_text_content = 2131624092;
		public static final int drawer_app_container = 2131624088;
		public static final int drawer_app_content = 2131624089;
		public static final int drawer_app_icon = 2131624106;
		public static final int drawer_app_name = 2131624104;
		public static final int drawer_button_reload = 2131624103;
		public static final int drawer_container = 2131624090;
		public static final int drawer_content = 2131624091;
		public static final int drawer_label_subtitle = 2131624105;
		public static final int drawer_popup_handle = 2131624107;
		public static final int evo_drawer_layout = 2131624087;
		public static final int iv_screenshot = 2131624097;
	}

	public static final class layout {
		public static final int drawer_frame = 2130903079;
		public static final int drawer_input_dialog = 2130903080;
		public static final int drawer_module_debug = 2130903081;
		public static final int drawer_module_feedback = 2130903082;
		public static final int drawer_module_logs = 2130903083;
		public static final int drawer_section = 2130903084;
		public static final int drawer_section_title = 2130903085;
		public static final int drawer_title = 2130903086;
		public static final int drawer_widget_action = 2130903087;
		public static final int drawer_widget_input = 2130903088;
		public static final int drawer_widget_spinner = 2130903089;
		public static final int drawer_widget_switch = 2130903090;
		public static final int drawer_widget_text = 2130903091;
		public static final int simple_spinner_dropdown_item = 2130903175;
		public static final int simple_spinner_item = 2130903176;
	}

	public static final class style {
		public static final int None = 2131361901;
		public static final int Widget_DebugMenu = 2131361981;
		public static final int Widget_DebugMenu_Header = 2131361982;
		public static final int Widget_DebugMenu_Row = 2131361983;
		public static final int Widget_DebugMenu_RowTitle = 2131361984;
		public static final int Widget_DebugMenu_RowValue = 2131361985;
		public static final int Widget_DebugMenu_RowWidget = 2131361986;
		public static final int Widget_DebugMenu_Spinner = 2131361987;
		public static final int Widget_DebugMenu_Subtitle = 2131361988;
		public static final int Widget_DebugMenu_Title = 2131361989;
	}
}

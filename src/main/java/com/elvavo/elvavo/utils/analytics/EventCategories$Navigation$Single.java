package com.elvavo.elvavo.utils.analytics;

/**
 * Navigation events for screens and menu entries, reported under "Navigation".
 */
public final class EventCategories$Navigation$Single extends SingleEvent {
    EventCategories$Navigation$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    @Override
    public String getCategory() {
        return "Navigation";
    }

    public static final EventCategories$Navigation$Single account = new EventCategories$Navigation$Single("account", "Account");
    public static final EventCategories$Navigation$Single addFriends = new EventCategories$Navigation$Single("add_friends", "Add Friends");
    public static final EventCategories$Navigation$Single settings = new EventCategories$Navigation$Single("settings", "Settings");
    public static final EventCategories$Navigation$Single chatsAdd = new EventCategories$Navigation$Single("chats_add", "Chats - Add");
    public static final EventCategories$Navigation$Single channelsAdd = new EventCategories$Navigation$Single("channels_add", "Channels - Add");
    public static final EventCategories$Navigation$Single keypad = new EventCategories$Navigation$Single("keypad", "Keypad");
    public static final EventCategories$Navigation$Single store = new EventCategories$Navigation$Single("store", "Store");
    public static final EventCategories$Navigation$Single earnCredit = new EventCategories$Navigation$Single("earn_credit", "Earn Credit");
    public static final EventCategories$Navigation$Single rates = new EventCategories$Navigation$Single("rates", "Rates");
    /**
     * The key abbreviates "select group info"; the label spells out the chat-room info page.
     */
    public static final EventCategories$Navigation$Single selectGroupInfoPage = new EventCategories$Navigation$Single("sel_gr_info_chat", "Select info page in Group chatroom");
    public static final EventCategories$Navigation$Single leaveAndDelete = new EventCategories$Navigation$Single("leave_and_del", "Leave & Delete");
    public static final EventCategories$Navigation$Single contacts = new EventCategories$Navigation$Single("contacts", "Contacts");
    /**
     * Indexed by theme number: [0] is the unknown theme and [1]..[8] are themes 1 to 8, so theme 3
     * is groupChatThemes[3]. Any index outside 0..8 throws ArrayIndexOutOfBoundsException. The
     * reference is final, but the array elements can still be replaced.
     */
    public static final EventCategories$Navigation$Single[] groupChatThemes = new EventCategories$Navigation$Single[] {
            new EventCategories$Navigation$Single("sel_gr_chat_theme_unkn", "Select group chat theme unknown"),
            new EventCategories$Navigation$Single("sel_gr_chat_theme_1", "Select group chat theme 1"),
            new EventCategories$Navigation$Single("sel_gr_chat_theme_2", "Select group chat theme 2"),
            new EventCategories$Navigation$Single("sel_gr_chat_theme_3", "Select group chat theme 3"),
            new EventCategories$Navigation$Single("sel_gr_chat_theme_4", "Select group chat theme 4"),
            new EventCategories$Navigation$Single("sel_gr_chat_theme_5", "Select group chat theme 5"),
            new EventCategories$Navigation$Single("sel_gr_chat_theme_6", "Select group chat theme 6"),
            new EventCategories$Navigation$Single("sel_gr_chat_theme_7", "Select group chat theme 7"),
            new EventCategories$Navigation$Single("sel_gr_chat_theme_8", "Select group chat theme 8")
    };

    /**
     * One per entry of R.array.chat_room_styles (classic, ocean, night), in the same order.
     */
    public static final EventCategories$Navigation$Single[] chatRoomStyles = new EventCategories$Navigation$Single[] {
            new EventCategories$Navigation$Single("sel_chat_style_classic", "Select chat room style classic"),
            new EventCategories$Navigation$Single("sel_chat_style_ocean", "Select chat room style ocean"),
            new EventCategories$Navigation$Single("sel_chat_style_night", "Select chat room style night")
    };
}

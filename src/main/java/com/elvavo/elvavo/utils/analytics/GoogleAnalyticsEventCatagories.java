/*
 * Defines the fixed set of analytics events the app can report, grouped by category, each a
 * singleton constant of a nested SingleEvents or TimedEvents class. Each constant supplies a
 * category string, a label returned by getAction, and a GoogleAnalyticsType that
 * GoogleAnalyticsManager uses to choose the tracker. Single events go through trackEvent as event
 * hits. Timed events must be passed to startTimedEvent and then endTimedEvent, which sends a
 * timing hit. Most categories share one type field across their nested classes, while VoiceCall
 * can override the type on individual constants.
 */
package com.elvavo.elvavo.utils.analytics;

/**
 * Defines common Google analytics event categories.
 */
public class GoogleAnalyticsEventCatagories {

	/**
	 * Define analytics events for Chat categories.
	 */
	public static class Chat {

		/**
		 * Every Chat event reads this field in getType, so all Chat events are sent through the
		 * GUI tracker. If the manager has no GUI tracker, sendHit logs the event and drops it.
		 */
		private static final GoogleAnalyticsType type = GoogleAnalyticsType.GUI;

		/**
		 * The constructor is private, so these constants are the only Chat events that exist.
		 * Callers compare and pass them by reference.
		 */
		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			public static final SingleEvents messagesSent = new SingleEvents("Chat messages sent");
			public static final SingleEvents locationSharing = new SingleEvents("Location sharing");
			public static final SingleEvents multiMediaShare = new SingleEvents("Multi media share");
			public static final SingleEvents photoShareGallery = new SingleEvents("Photo share (Gallery)");
			public static final SingleEvents videoShareGallery = new SingleEvents("Video share (Gallery)");
			public static final SingleEvents photoShareCamera = new SingleEvents("Photo share (Camera)");
			public static final SingleEvents videoShareCamera = new SingleEvents("Video share (Camera)");
			public static final SingleEvents emoticon = new SingleEvents("Emoticon");
			public static final SingleEvents emoticonStandard = new SingleEvents("Emoticon - Standard");
			public static final SingleEvents emoticonJellyfish = new SingleEvents("Emoticon - Jellyfish");
			public static final SingleEvents emoticonCat = new SingleEvents("Emoticon - Cat");
			public static final SingleEvents emoticonRabbit = new SingleEvents("Emoticon - Rabbit");
			public static final SingleEvents contactChatCount = new SingleEvents("Contact chat count");
			
			/**
			 * The text returned by getAction, which the manager sends as the event label. The
			 * Google analytics action is the kind string from GoogleAnalyticsSingleEvent.
			 */
			private String label;

			private SingleEvents(String label) {
				this.label = label;
			}

			/**
			 * This category string is sent as is, so changing it would split this category's
			 * reports into old and new names.
			 */
			@Override
			public String getCategory() {
				return "Chat";
			}

			@Override
			public String getAction() {
				return label;
			}
			
			/**
			 * Joins the three parts with no separators. For example, messagesSent gives
			 * "ChatSingle EventsChat messages sent".
			 */
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}
			
			/**
			 * This is a static nested class, so the bare name resolves to the enclosing Chat.type.
			 */
			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}

	}


	/**
	 * Groups the ElvavoMe events. Its single events and its timed event share the category string
	 * "ElvavoMe".
	 */
	public static class ElvavoMe {

		/**
		 * ElvavoMe single and timed events both read this field, so both go to the GUI tracker.
		 */
		private static final GoogleAnalyticsType type = GoogleAnalyticsType.GUI;

		/**
		 * Several labels here, such as "Create", "Cancel" and "Save", are generic, so only the
		 * "ElvavoMe" category tells them apart in reports.
		 */
		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			public static final SingleEvents select = new SingleEvents("ElvavoMe Select");
			public static final SingleEvents view = new SingleEvents("ElvavoMe View");
			public static final SingleEvents create = new SingleEvents("Create");
			public static final SingleEvents cancel = new SingleEvents("Cancel");
			public static final SingleEvents done = new SingleEvents("Done");
			public static final SingleEvents save = new SingleEvents("Save");
			public static final SingleEvents recordButton = new SingleEvents("Record Button");
			public static final SingleEvents delete = new SingleEvents("Delete");
			public static final SingleEvents retake = new SingleEvents("Retake");
			
			private String label;

			private SingleEvents(String label) {
				this.label = label;
			}

			@Override
			public String getCategory() {
				return "ElvavoMe";
			}

			@Override
			public String getAction() {
				return label;
			}
			
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}
			
			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}
		
		/**
		 * The manager stores start times in a HashMap keyed by the event itself. None of the shown
		 * classes overrides equals or hashCode, so the key is this singleton instance.
		 */
		public static final class TimedEvents extends GoogleAnalyticsTimedEvent {
			/**
			 * The label equals the category, so toString gives "ElvavoMeTimed EventsElvavoMe".
			 */
			public static final TimedEvents elvavoMe = new TimedEvents("ElvavoMe");
			
			private String label;

			private TimedEvents(String label) {
				this.label = label;
			}

			@Override
			public String getCategory() {
				return "ElvavoMe";
			}

			@Override
			public String getAction() {
				return label;
			}

			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}
			
			@Override
			public GoogleAnalyticsType getType() {
				// This reads the outer ElvavoMe.type because this class has no type field of its
				// own.
				return type;
			}
		}
	}

	/**
	 * The category string "Edit Mode" contains a space, unlike the class name. Reports use the
	 * string, not the class name.
	 */
	public static class EditMode {

		private static final GoogleAnalyticsType type = GoogleAnalyticsType.GUI;

		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			public static final SingleEvents featuresAll = new SingleEvents("Features - All");
			/**
			 * The "Edit Button" and "Features button" labels form separate pairs for each feature:
			 * stickers, animations and voice effects. Each pair reports two different entry points
			 * to the same feature.
			 */
			public static final SingleEvents editButtonStickers = new SingleEvents("Edit Button - Stickers");
			public static final SingleEvents featuresButtonStickers = new SingleEvents("Features button- Stickers");
			public static final SingleEvents editButtonAnimations = new SingleEvents("Edit Button - Animations");
			public static final SingleEvents featuresButtonAnimations = new SingleEvents("Features button- Animations");
			public static final SingleEvents editButtonVoiceEffects = new SingleEvents("Edit Button - VoiceEffects");
			public static final SingleEvents featuresButtonVoiceEffects = new SingleEvents("Features button- VoiceEffects");
			
			private String label;

			private SingleEvents(String label) {
				this.label = label;
			}

			@Override
			public String getCategory() {
				return "Edit Mode";
			}

			@Override
			public String getAction() {
				return label;
			}
			
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}
			
			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}

	}

	/**
	 * All Navigation events go to the GUI tracker through the Navigation.type field below.
	 */
	public static class Navigation {

		private static final GoogleAnalyticsType type = GoogleAnalyticsType.GUI;

		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			public static final SingleEvents callHistory = new SingleEvents("Call History");
			public static final SingleEvents contacts = new SingleEvents("Contacts");
			public static final SingleEvents contactsPhoneBook = new SingleEvents("Contacts - Phone Book");
			public static final SingleEvents contactsElvavo = new SingleEvents("Contacts - Elvavo");
			public static final SingleEvents contactsFacebook = new SingleEvents("Contacts - Facebook");
			public static final SingleEvents facebookConnect = new SingleEvents("Facebook connect");
			public static final SingleEvents keypad = new SingleEvents("Keypad");
			public static final SingleEvents chats = new SingleEvents("Chats");
			public static final SingleEvents chatsEdit = new SingleEvents("Chats - Edit");
			public static final SingleEvents chatsAdd = new SingleEvents("Chats - Add");
			public static final SingleEvents chatsGroupChatSingle = new SingleEvents("Chats - Group Chat (single)");
			public static final SingleEvents chatsGroupChatMulti = new SingleEvents("Chats - Group Chat (multi)");
			/**
			 * This constant, together with the eight numbered constants after it, gives one fixed
			 * event per group chat theme. Callers must map their theme to one of these constants,
			 * because labels cannot be built at run time.
			 */
			public static final SingleEvents selectGroupChatThemeUnknown = new SingleEvents("Select group chat theme unknown");
			public static final SingleEvents selectGroupChatTheme1 = new SingleEvents("Select group chat theme 1");
			public static final SingleEvents selectGroupChatTheme2 = new SingleEvents("Select group chat theme 2");
			public static final SingleEvents selectGroupChatTheme3 = new SingleEvents("Select group chat theme 3");
			public static final SingleEvents selectGroupChatTheme4 = new SingleEvents("Select group chat theme 4");
			public static final SingleEvents selectGroupChatTheme5 = new SingleEvents("Select group chat theme 5");
			public static final SingleEvents selectGroupChatTheme6 = new SingleEvents("Select group chat theme 6");
			public static final SingleEvents selectGroupChatTheme7 = new SingleEvents("Select group chat theme 7");
			public static final SingleEvents selectGroupChatTheme8 = new SingleEvents("Select group chat theme 8");
			public static final SingleEvents selectInfoPageInGroupChatroom = new SingleEvents("Select info page in Group chatroom");
			public static final SingleEvents leaveAndDelete = new SingleEvents("Leave & Delete");
			public static final SingleEvents account = new SingleEvents("Account");
			public static final SingleEvents settings = new SingleEvents("Settings");
			public static final SingleEvents store = new SingleEvents("Store");
			public static final SingleEvents earnCredit = new SingleEvents("Earn Credit");
			public static final SingleEvents addFriends = new SingleEvents("Add Friends");
			public static final SingleEvents bannerUnit = new SingleEvents("Banner Unit");
			
			private String label;

			private SingleEvents(String label) {
				this.label = label;
			}

			@Override
			public String getCategory() {
				return "Navigation";
			}

			@Override
			public String getAction() {
				return label;
			}
			
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}

			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}

	}

	public static class VoiceCall {

		/**
		 * This is the default for VoiceCall events. Constants built with the one-argument
		 * constructor report through the SDK tracker.
		 */
		private static final GoogleAnalyticsType type = GoogleAnalyticsType.SDK;

		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			/**
			 * This constant and the next three use the two-argument constructor to override the
			 * default, so these user-facing calling counts go to the GUI tracker.
			 */
			public static final SingleEvents contactCallingCount = new SingleEvents("Contact calling count", GoogleAnalyticsType.GUI);
			public static final SingleEvents dialCallingCount = new SingleEvents("Dial calling count", GoogleAnalyticsType.GUI);
			public static final SingleEvents recentCallingCount = new SingleEvents("Recent calling count", GoogleAnalyticsType.GUI);
			public static final SingleEvents chatToDialCallingCount = new SingleEvents("Chat to Dial calling count", GoogleAnalyticsType.GUI);
			/**
			 * This constant and the remaining ones leave the per-instance type as null, so getType
			 * falls back to the SDK default.
			 */
			public static final SingleEvents sbcRegistrationFailure = new SingleEvents("SBC registration failure");
			public static final SingleEvents sbcCallFailure = new SingleEvents("SBC call failure");
			public static final SingleEvents sbcRegistrationFailoverAttempt = new SingleEvents("SBC registration failover attempt");
			public static final SingleEvents sbcRegistrationFailoverSuccess = new SingleEvents("SBC registration failover success");
			public static final SingleEvents incomingCallAnswerFailure = new SingleEvents("Incoming call answer failure");
			public static final SingleEvents highPacketLossRate = new SingleEvents("High packet loss rate (after a call)");
			public static final SingleEvents highJitterRate = new SingleEvents("High jitter rate (after a call)");
			public static final SingleEvents highRoundTripDuration = new SingleEvents("High round trip duration (after a call)");

			private String label;
			/**
			 * This instance field hides the outer VoiceCall.type inside this class. For that
			 * reason getType has to name the outer field explicitly to reach the default.
			 */
			private final GoogleAnalyticsType type;

			/**
			 * Null marks "use the category default". It is not a real type, and getType resolves
			 * it.
			 */
			private SingleEvents(String label) {
				this.label = label;
				this.type = null;
			}

			private SingleEvents(String label, GoogleAnalyticsType type) {
				this.label = label;
				this.type = type;
			}
			
			@Override
			public String getCategory() {
				return "VoiceCall";
			}

			@Override
			public String getAction() {
				return label;
			}
			
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}

			/**
			 * For example, dialCallingCount stores GUI and returns GUI. sbcCallFailure stores
			 * null, so it returns VoiceCall.type, which is SDK.
			 */
			@Override
			public GoogleAnalyticsType getType() {
				return (type == null) ? VoiceCall.type : type;
			}
		}

	}
	
	/**
	 * All IM events report connection and delivery problems through the SDK tracker. They are
	 * dropped if the manager has no SDK tracker.
	 */
	public static class IM {

		private static final GoogleAnalyticsType type = GoogleAnalyticsType.SDK;

		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			public static final SingleEvents failover = new SingleEvents("IM connection failover");
			public static final SingleEvents reconnection = new SingleEvents("IM reconnection");
			public static final SingleEvents sendingFailure = new SingleEvents("IM message sending failure");

			private String label;

			private SingleEvents(String label) {
				this.label = label;
			}
			
			@Override
			public String getCategory() {
				return "IM";
			}

			@Override
			public String getAction() {
				return label;
			}
			
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}

			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}

	}

	/**
	 * Both nested classes read Application.type, so application lifecycle events and timings both
	 * go to the GUI tracker.
	 */
	public static class Application {

		private static final GoogleAnalyticsType type = GoogleAnalyticsType.GUI;

		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			public static final SingleEvents applicationLaunched = new SingleEvents("Application launched");
			public static final SingleEvents applicationForeground = new SingleEvents("Application foreground");
			public static final SingleEvents applicationBackground = new SingleEvents("Application background");
			public static final SingleEvents registrationProcess = new SingleEvents("Registration Process");
			public static final SingleEvents applicationLaunchedFirstTime = new SingleEvents("Application Launched (1st time)");
			public static final SingleEvents continueOnMainSplash = new SingleEvents("Continue button on Main Splash page");
			public static final SingleEvents connectToFacebook = new SingleEvents("Connect to Facebook");
			public static final SingleEvents skipForNow = new SingleEvents("Skip, I'll do this later");

			private String label;

			private SingleEvents(String label) {
				this.label = label;
			}
			
			@Override
			public String getCategory() {
				return "Application";
			}

			@Override
			public String getAction() {
				return label;
			}
			
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}

			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}

		/**
		 * Pairs of startTimedEvent and endTimedEvent measure wall-clock milliseconds. Calling
		 * start again before end replaces the stored start time. Calling end without a start logs
		 * a message and sends nothing.
		 */
		public static final class TimedEvents extends GoogleAnalyticsTimedEvent {
			public static final TimedEvents applicationActiveTime = new TimedEvents("Application active time");
			public static final TimedEvents signupProcessTime = new TimedEvents("Signup process time");

			/**
			 * Sent as the timing label. The manager passes "Timed Events" as the timing variable
			 * name.
			 */
			private String label;

			private TimedEvents(String label) {
				this.label = label;
			}
			
			@Override
			public String getCategory() {
				return "Application";
			}

			@Override
			public String getAction() {
				return label;
			}

			/**
			 * For example, signupProcessTime gives "ApplicationTimed EventsSignup process time",
			 * which endTimedEvent logs when no start was recorded.
			 */
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}
			
			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}

	}

	/**
	 * The Account events report profile and verification actions through the GUI tracker.
	 */
	public static class Account {

		private static final GoogleAnalyticsType type = GoogleAnalyticsType.GUI;

		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			public static final SingleEvents balanceSelection = new SingleEvents("Balance Selection");
			public static final SingleEvents popupGoNow = new SingleEvents("Popup - Go now");
			public static final SingleEvents verifyUser = new SingleEvents("Verify User");
			public static final SingleEvents viaTextMessage = new SingleEvents("Via text message");
			/**
			 * The label is kept in lowercase as written. Analytics labels are compared as exact
			 * strings.
			 */
			public static final SingleEvents viaPhoneCall = new SingleEvents("via phone call");
			/**
			 * This has the same label as ElvavoMe.cancel and Share.cancel, and is distinguished
			 * only by the "Account" category.
			 */
			public static final SingleEvents cancel = new SingleEvents("Cancel");
			public static final SingleEvents name = new SingleEvents("Name");
			public static final SingleEvents status = new SingleEvents("Status");
			public static final SingleEvents gender = new SingleEvents("Gender");
			public static final SingleEvents age = new SingleEvents("Age");
			public static final SingleEvents email = new SingleEvents("Email");
			public static final SingleEvents redeemVoucher = new SingleEvents("Redeem Voucher");
			public static final SingleEvents contact = new SingleEvents("Contact");

			/**
			 * The label is fixed by the constructor and never changes afterwards.
			 */
			private String label;

			private SingleEvents(String label) {
				this.label = label;
			}
			
			@Override
			public String getCategory() {
				return "Account";
			}

			@Override
			public String getAction() {
				return label;
			}
			
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}

			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}
	}
	
	/**
	 * The single events here and the timed events below share the "Share" category and the
	 * Share.type field.
	 */
	public static class Share {
		
		/**
		 * Both SingleEvents and TimedEvents in Share resolve their getType to this field, which is
		 * GUI.
		 */
		private static final GoogleAnalyticsType type = GoogleAnalyticsType.GUI;
		
		public static final class SingleEvents extends GoogleAnalyticsSingleEvent {
			public static final SingleEvents share = new SingleEvents("Share");
			public static final SingleEvents forward = new SingleEvents("Forward");
			public static final SingleEvents externalApps = new SingleEvents("External Apps");
			public static final SingleEvents cancel = new SingleEvents("Cancel");
			public static final SingleEvents elvavoFriendsTab = new SingleEvents("Elvavo Friends Tab");
			public static final SingleEvents elvavoContactSelected = new SingleEvents("Elvavo Contact Selected");
			public static final SingleEvents okElvavoFriends = new SingleEvents("OK - Elvavo Friends");
			public static final SingleEvents cancelElvavoFriends = new SingleEvents("Cancel - Elvavo Friends");
			public static final SingleEvents facebookFriendsTab = new SingleEvents("Facebok Friends Tab");
			public static final SingleEvents facebookContactSelected = new SingleEvents("Facebok Contact Selected");
			public static final SingleEvents okFacebookFriends = new SingleEvents("OK - Facebook Friends");
			public static final SingleEvents cancelFacebookFriends = new SingleEvents("Cancel - Facebook Friends");
			
			private String label;
			
			private SingleEvents(String label) {
				this.label = label;
			}
			
			@Override
			public String getCategory() {
				return "Share";
			}
			
			@Override
			public String getAction() {
				return label;
			}
			
			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}
			
			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}
		
		/**
		 * These timings belong to the "Share" category, even though their labels begin with
		 * "ElvavoMe".
		 */
		public static final class TimedEvents extends GoogleAnalyticsTimedEvent {
			/**
			 * For example, this gives the toString "ShareTimed EventsElvavoMe Forward Success".
			 */
			public static final TimedEvents forwardSuccess = new TimedEvents("ElvavoMe Forward Success");
			/**
			 * This has its own start-time entry in the manager, separate from forwardSuccess. A
			 * timing started under one constant therefore cannot be ended with the other.
			 */
			public static final TimedEvents forwardFailed = new TimedEvents("ElvavoMe Forward Failed");
			
			private String label;

			private TimedEvents(String label) {
				this.label = label;
			}

			@Override
			public String getCategory() {
				return "Share";
			}

			@Override
			public String getAction() {
				return label;
			}

			@Override
			public String toString() {
				return getCategory() + getEventKind() + getAction();
			}
			
			/**
			 * This resolves to the enclosing Share.type, so Share timings use the GUI tracker.
			 */
			@Override
			public GoogleAnalyticsType getType() {
				return type;
			}
		}
	}
}

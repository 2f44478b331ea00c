/*
 * Builds the tab list for the chat room's share panel and posts it to the fragment's UI handler.
 * Share panel types are walked in enum order. An enabled emoticon type gets one tab. Other enabled
 * types get one tab per asset package returned for the type's name. A recent type gets its own tab
 * even when it is disabled. The message code depends on ignoreLastPressed.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.elvavo.im.ui.TabObjectBase;
import com.elvavo.elvavo.im.ui.sharepanel.ChatRoomSharePanelTabFactory;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.asset.AssetUtils;

import java.util.ArrayList;
import java.util.List;

class ChannelChatRoomFragment$BuildShareTabsTask implements Runnable {
  final ChannelChatRoomFragment fragment;
  final int tabViewType;
  final boolean ignoreLastPressed;

  ChannelChatRoomFragment$BuildShareTabsTask(ChannelChatRoomFragment fragment, int tabViewType, boolean ignoreLastPressed) {
    this.fragment = fragment;
    this.tabViewType = tabViewType;
    this.ignoreLastPressed = ignoreLastPressed;
  }
  
  @Override
  public void run() {
    ChatRoomSharePanelTabFactory tabFactory = new ChatRoomSharePanelTabFactory(this.fragment.getActivity(), this.fragment);
    List<TabObjectBase> tabs = new ArrayList<>();
    for (SharePanelType type : SharePanelType.values())
    {
      TabObjectBase tab = new TabObjectBase();
      tab.setContentFactory(tabFactory);
      if (ConfigUtils.isSharePanelTypeEnabled(type))
      {
        tab.setView(this.fragment.createShareTabIcon(type, this.tabViewType));
        if (type == SharePanelType.emoticon)
        {
          tab.setTag(type);
          tabs.add(tab);
        }
        else
        {
          tab.setTag(type);
          List<IAssetPackage> packages = AssetUtils.getAssetPackages(type.name());
          if (!packages.isEmpty())
          {
            for (IAssetPackage assetPackage : packages)
            {
              TabObjectBase packageTab = new TabObjectBase();
              // Package tabs are tagged with the type name and package id joined by a bar: a type
              // named A with package id 7 gives "A|7". Type tabs are tagged with the enum value
              // itself.
              packageTab.setTag(type.name() + "|" + assetPackage.getPackageId());
              packageTab.setContentFactory(tabFactory);
              packageTab.setView(this.fragment.createShareTabView(assetPackage.getPackageTabIconPath()));
              tabs.add(packageTab);
            }
          }
        }
      }
      else if (type == SharePanelType.recent)
      {
        tab.setTag(type);
        tab.setView(this.fragment.createShareTabIcon(type, this.tabViewType));
        tabs.add(tab);
      }
    }
    if (this.ignoreLastPressed) {
      // ignoreLastPressed only picks the message code, 1220 or 1210. The tab list goes along as
      // the message object.
      this.fragment.uiHandler.obtainMessage(1220, tabs).sendToTarget();
    } else {
      this.fragment.uiHandler.obtainMessage(1210, tabs).sendToTarget();
    }
  }
}

/*
 * Builds the actions for the remove-member screen of a chat group. Each static factory puts its
 * input into a LightBundle under a fixed KEY_ constant and tags it with an ACTION_ type string, so
 * the receiver reads the value back with the same key.
 */
package com.calsatec.chat.view;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

import java.util.Map;

public class ChatGroupRemoveMemberAction extends AbstractAction {

  /**
   * key : type: String, remove member list search key
   */
  public static final String KEY_SEARCH_KEY = "key_search_key";

  /**
   * key: search data
   */
  public static final String KEY_SEARCH_DATA = "key_search_data";

  /**
   * key : current group member list
   */
  public static final String KEY_GROUP_MEMBER_LIST = "key_group_membe_list";

  /**
   * key: type: Map, include param
   */
  public static final String KEY_PARAM_MAP = "key_param_map";

  /**
   * action : init data
   */
  public static final String ACTION_INIT_DATA_ACTION = "action_init_data";

  /**
   * action: search key
   */
  public static final String ACTION_SEARCH_CONTENT = "action_search_content";


  public ChatGroupRemoveMemberAction(String type, LightBundle content) {
    super(type, content);
  }

  /**
   * Stores the map under KEY_PARAM_MAP with type ACTION_INIT_DATA_ACTION; a null map is passed
   * through unchecked here.
   */
  public static ChatGroupRemoveMemberAction makeInitDataAction(Map<String, Object> paramMap) {
    LightBundle lightBundle = new LightBundle();
    lightBundle.putValue(KEY_PARAM_MAP, paramMap);
    return new ChatGroupRemoveMemberAction(ACTION_INIT_DATA_ACTION, lightBundle);
  }

  /**
   * Pairs ACTION_SEARCH_CONTENT with the search text under KEY_SEARCH_KEY; a null or empty key is
   * not filtered here.
   */
  public static ChatGroupRemoveMemberAction searchContact(String searchKey) {
    LightBundle bundle = new LightBundle();
    bundle.putValue(KEY_SEARCH_KEY, searchKey);
    return new ChatGroupRemoveMemberAction(ACTION_SEARCH_CONTENT, bundle);
  }
}

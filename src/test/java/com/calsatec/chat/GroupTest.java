/*
 * Robolectric tests of the group screens with AMY, BEN and CAT logged in, AMY being the app's own
 * account. Creating a group goes through the type screen, whose open-group row starts
 * ChatCreateGroupFragment. The test builds that activity from the captured intent and waits for a
 * generated address before it fills in the name and address and taps create. The other tests check
 * the address rule, that a new group appears in ChatGroutListFragment, that the card the owner
 * edits is the one a member sees, and the list and search of ChatGroupMemberFragment.
 */
package com.calsatec.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.creategroup.ChatCreateGroupFragment;
import com.calsatec.chat.creategroup.ChatSelectCreateGroupFragment;
import com.calsatec.chat.groupmember.ChatGroupMemberFragment;
import com.calsatec.chat.view.ChatGroutListFragment;
import com.calsatec.chat.view.GroupCardDetailFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.email.t.message.R;
import com.solbeto.router.AndroidRouter;
import com.syvero.vcard.RouteCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.calsatec.chat.ChatScreens.AMY;
import static com.calsatec.chat.ChatScreens.BEN;
import static com.calsatec.chat.ChatScreens.CAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a group (type choice, then ChatCreateGroupFragment registering it with the group
 * server stand-in), the address rule, the group picker, the group card its owner edits, and the
 * group member list with its local search.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Before
    public void setUp() throws Exception {
        // AMY creates and owns the groups; BEN is a member in the card test, and CAT appears only
        // in the member list test.
        ChatScreens.accounts(AMY, BEN, CAT);
    }

    @After
    public void tearDown() {
        ChatScreens.close();
    }

    /** Picks the open group on the type screen and opens the create screen it asks for. */
    private static SingleFragmentActivity createScreen() throws Exception {
        Bundle args = new Bundle();
        args.putString("myTmail", AMY);
        // myTmail tells the type screen whose group it creates; the create screen's address then
        // ends in AMY's domain.
        SingleFragmentActivity select = ChatScreens.open(ChatSelectCreateGroupFragment.class, args);
        select.findViewById(R.id.ll_sel_group_open).performClick();
        // Robolectric records the started intent without launching it, so the create screen is
        // built by hand from that intent.
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(ChatCreateGroupFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        final SingleFragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
        // the init action fills in a random group address under the owner's domain
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty field is the only readiness signal; the address is random, so later
                // checks compare against what the screen shows instead of a fixed value.
                return ((EditText) screen.findViewById(R.id.et_group_address_edit)).length() > 0;
            }
        });
        return screen;
    }

    private static void fill(SingleFragmentActivity screen, String name, String address) {
        ((EditText) screen.findViewById(R.id.et_group_name_edit)).setText(name);
        ((EditText) screen.findViewById(R.id.et_group_address_edit)).setText(address);
        screen.findViewById(R.id.tv_group_create_click).performClick();
    }

    @Test
    public void createScreenWithNoAccountLeftOffersAnAddressWithoutDomain() throws Exception {
        // Logging the app's account out before opening leaves the create screen no domain to
        // offer.
        new TmailInitManager().logoutTemail();
        // An empty Bundle, so there is no myTmail argument either.
        final SingleFragmentActivity screen = ChatScreens.open(ChatCreateGroupFragment.class, new Bundle());
        ChatScreens.await(() -> ((EditText) screen.findViewById(R.id.et_group_address_edit)).length() > 0);
        String shown = ((TextView) screen.findViewById(R.id.tv_group_address_edit)).getText().toString();
        // With no domain the label is only g. plus the field, for example g.abc when the field
        // holds abc.
        assertEquals("g." + ((EditText) screen.findViewById(R.id.et_group_address_edit)).getText(), shown);
    }

    @Test
    public void createAnOpenGroup() throws Exception {
        SingleFragmentActivity screen = createScreen();
        // With AMY as owner the label ends in @t.email, the domain of her address.
        assertEquals("g." + ((EditText) screen.findViewById(R.id.et_group_address_edit)).getText() + "@t.email",
                ((TextView) screen.findViewById(R.id.tv_group_address_edit)).getText().toString());

        fill(screen, "读书会", "reading");
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GroupChatManager.getInstance().getGroupInfoFromLocal(AMY, "g.reading@t.email") != null;
            }
        });
        TNPGroupChat group = GroupChatManager.getInstance().getGroupInfoFromLocal(AMY, "g.reading@t.email");
        assertEquals("读书会", group.getGroupName());
        // The group was created from the open-group row, and its stored type is 1.
        assertEquals(1, group.getGroupType());
        assertEquals(AMY, group.getCreatorTmail());
        // The generated group card carries the group name.
        assertTrue(group.getGroupCard().contains("读书会"));
    }

    @Test
    public void aNewGroupIsListedInTheGroupPicker() throws Exception {
        fill(createScreen(), "读书会", "reading");
        ChatScreens.await(() -> GroupChatManager.getInstance().getGroupInfoFromLocal(AMY, "g.reading@t.email") != null);
        Bundle args = new Bundle();
        args.putString("mTmail", AMY);
        args.putInt("selectType", 1);
        final RecyclerView list = (RecyclerView) ChatScreens.open(ChatGroutListFragment.class, args).findViewById(R.id.chat_group_list);
        // The adapter is set and filled asynchronously, so the test waits for exactly one row.
        ChatScreens.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Rows exist as child views only after layout; without it, findViewById below finds no
        // group_name.
        ChatScreens.layOut(list);
        assertEquals("读书会", ((TextView) list.findViewById(R.id.group_name)).getText().toString());
    }

    @Test
    public void groupAddressWithOtherThanLettersDigitsAndUnderscoreIsRefused() throws Exception {
        SingleFragmentActivity screen = createScreen();
        // The hyphen is neither a letter, a digit nor an underscore.
        fill(screen, "读书会", "read-ing");
        // The refusal is asserted with no wait, so it must happen within the tap itself.
        assertEquals("群地址只能包含字母、数字和下划线", ShadowToast.getTextOfLatestToast());
        // The lookup goes to getGroupInfoFromServer rather than to local storage.
        assertNull(GroupChatManager.getInstance().getGroupInfoFromServer(AMY, "g.read-ing@t.email"));
    }

    /** The group card screen of the group as temail sees it. */
    private static SingleFragmentActivity card(String temail, String group) {
        Bundle args = new Bundle();
        args.putString("myTmail", temail);
        args.putString("groupTmail", group);
        return ChatScreens.open(GroupCardDetailFragment.class, args);
    }

    @Test
    public void theOwnersEditedGroupCardIsTheGroupsCardForTheMembers() throws Exception {
        // Creates AMY's group with BEN invited through the router; getValue returns the new
        // group's address.
        String group = (String) AndroidRouter.open("tmail://message/createchatgroup",
                RouteCall.params("myTmail", AMY, "tmails", Arrays.asList(BEN), "chatGroupName", "读书会")).getValue();
        // BEN accepts the invitation with the nickname Ben and becomes a member who can open the
        // card.
        GroupChatManager.getInstance().replyJoinGroupInvitation(BEN, group, true, null, "Ben");

        SingleFragmentActivity owner = card(AMY, group);
        // The owner's card offers 编辑, and the tap only records an intent for the editing screen.
        ChatScreens.text(owner.getWindow().getDecorView(), "编辑").performClick();
        SingleFragmentActivity edit = Robolectric.buildActivity(SingleFragmentActivity.class,
                shadowOf(owner).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_group_name)).setText("周末读书会");
        ((EditText) edit.findViewById(R.id.txt_group_description)).setText("每周六下午");
        // Saving submits the new name and description; BEN's card is opened afterwards and must
        // load them.
        ChatScreens.text(edit.getWindow().getDecorView(), "保存").performClick();

        final View ben = card(BEN, group).getWindow().getDecorView();
        // The new name reaches BEN's card asynchronously, so the test polls for it.
        ChatScreens.await(() -> ChatScreens.text(ben, "周末读书会") != null);
        assertEquals(View.VISIBLE, ChatScreens.text(ben, "每周六下午").getVisibility());
        // The edit action exists on BEN's card but is hidden, because BEN is not the owner.
        assertEquals(View.GONE, ChatScreens.text(ben, "编辑").getVisibility());
    }

    private static TNPGroupChatMember member(String temail, String nickname) {
        TNPGroupChatMember member = new TNPGroupChatMember();
        member.setMemberTmail(temail);
        member.setNickname(nickname);
        member.setGroupTmail("g.reading@t.email");
        return member;
    }

    @Test
    public void groupMembersAreListedAndSearchedByNameOrAddress() throws Exception {
        ArrayList<TNPGroupChatMember> members = new ArrayList<>();
        members.add(member(AMY, "Amy"));
        members.add(member(BEN, "Ben"));
        members.add(member(CAT, "Cat"));
        Bundle args = new Bundle();
        args.putString("myTmail", AMY);
        args.putString("groupTmail", "g.reading@t.email");
        // Members are handed over as a serializable list; the count is asserted without waiting,
        // so the list is built from it at once.
        args.putSerializable("groupMember", members);
        SingleFragmentActivity screen = ChatScreens.open(ChatGroupMemberFragment.class, args);
        // The views below are searched under the fragment's container.
        View root = screen.findViewById(com.tmailview.R.id.main_layout_container);

        ListView list = ChatScreens.first(root, ListView.class);
        assertEquals(3, list.getAdapter().getCount());
        // Rows keep the order of the argument list, so index 1 is Ben.
        assertEquals("Ben", ((TNPGroupChatMember) list.getAdapter().getItem(1)).getNickname());

        // "en" is in Ben's name and address only; the member list gives way to the results
        ChatScreens.first(root, EditText.class).setText("en");
        // The first RecyclerView is the results list, which takes the member list's place once the
        // search has text.
        RecyclerView results = ChatScreens.first(root, RecyclerView.class);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        ChatScreens.layOut(results);
        assertEquals(BEN, ((TextView) results.findViewById(R.id.tv_item_view_feed_contact_basic_subtitle)).getText().toString());

        // a case-sensitive match: "EN" finds nobody
        ChatScreens.first(root, EditText.class).setText("EN");
        // The same adapter is filtered again on each text change, this time down to zero rows.
        assertEquals(0, results.getAdapter().getItemCount());
    }
}

/*
 * Runs one chat screen whose mode is fixed by mPartnerId from the arguments. On each resume it
 * requests the message list and, with a partner, the partner's details; the replies arrive as
 * MessagesEvent and ChatPartnerEvent. Sending posts a CHAT_MESSAGE driver action and then requests
 * the list again, and a NewMessageEvent triggers the same refresh. The inner MessagesAdapter draws
 * the filtered list, with own and incoming messages in separate row layouts.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.ChatPartnerEvent;
import eu.ralvara.app.event.MessagesEvent;
import eu.ralvara.app.event.NewMessageEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.ListItem;
import eu.ralvara.common.model.Message;
import eu.ralvara.common.model.RequestData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The chat with one partner: its messages and a field to write a new one. Without a partner it
 * lists the messages of all partners and offers only the choice of a partner.
 */
public class CommunicationFragment extends EventBusFragment {

    /**
     * Used both as the fragment tag and as the back-stack entry name.
     */
    private static final String TAG = "communication";
    private static final String ARG_PARTNER_ID = "partnerId";

    /**
     * Null selects the all-partners mode: no writing field and names on every row.
     */
    private String mPartnerId;
    private MessagesAdapter mMessagesAdapter;
    private RecyclerView mMessagesView;
    private EditText mMessageView;
    private TextView mTitleView;

    public static CommunicationFragment newInstance(String partnerId) {
        CommunicationFragment fragment = new CommunicationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARTNER_ID, partnerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the chat with that partner (null: no partner chosen yet) unless the chat is visible.
     */
    public static void show(FragmentManager fm, String partnerId) {
        // The visibility check goes by tag only, so while any chat screen is visible, even one
        // with another partner, the call does nothing. Otherwise earlier chat entries are popped
        // first.
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment == null || !fragment.isVisible()) {
            fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().replace(R.id.container, newInstance(partnerId), TAG).addToBackStack(TAG).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are treated like no partner.
        mPartnerId = getArguments() != null ? getArguments().getString(ARG_PARTNER_ID) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communication, container, false);
        mTitleView = (TextView) view.findViewById(R.id.title);
        // The first title comes from the driver's cached partner list; a ChatPartnerEvent for this
        // partner later replaces it with the name.
        mTitleView.setText(getPartnerName(mPartnerId));
        mMessagesView = (RecyclerView) view.findViewById(R.id.messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Rows are laid out from the bottom, so a short chat sits at the lower end of the list.
        layoutManager.setStackFromEnd(true);
        mMessagesView.setLayoutManager(layoutManager);
        mMessagesAdapter = new MessagesAdapter();
        mMessagesView.setAdapter(mMessagesAdapter);
        mMessageView = (EditText) view.findViewById(R.id.message);

        view.findViewById(R.id.partners).setOnClickListener(v ->
                SelectChatPartnerDialogFragment.newInstance().show(getFragmentManager(), "dialog-select-chat-partner"));
        view.findViewById(R.id.send).setOnClickListener(v -> sendChatMessage());
        // writing needs a partner
        view.findViewById(R.id.message_wrapper).setVisibility(mPartnerId != null ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        // The partner details are requested only when there is a partner, and their reply updates
        // the title.
        if (mPartnerId != null) {
            ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.CHAT_PARTNER, mPartnerId)));
        }
        // In all-partners mode this is sent with a null id.
        requestMessages();
    }

    private void requestMessages() {
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.MESSAGES, mPartnerId)));
    }

    /**
     * A text of blanks only is not sent. After sending, the list is requested again, so it shows
     * the new message as the service stored it.
     */
    private void sendChatMessage() {
        // The text is trimmed before the check and sent trimmed; for example, "  hi " goes out as
        // "hi".
        String text = mMessageView.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            Common.showIdemColoredSnackbar(getView(), getString(com.solmetor.lib_string_res.R.string.cf_drv_add_msg_text), Snackbar.LENGTH_SHORT);
            return;
        }
        DriverAction da = new DriverAction(Common.getLoggedInDriverId(getActivity()), DriverAction.Type.CHAT_MESSAGE, mPartnerId, text, null);
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
        // The field is cleared at once; the message appears in the list only when the next
        // MessagesEvent arrives.
        mMessageView.setText("");
        requestMessages();
    }

    /**
     * The partner of that id among the driver's chat partners, or null.
     */
    private ListItem findChatPartner(String partnerId) {
        // Returns the first partner with that id by a linear scan; null when the id, the driver or
        // its partner list is missing.
        Driver driver = Application.getInstance().getDriver();
        if (partnerId != null && driver != null && driver.getChatPartners() != null) {
            for (ListItem item : driver.getChatPartners()) {
                if (partnerId.equals(item.getUniqueId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The name of the partner in the driver's chat partners, else the id.
     */
    private String getPartnerName(String partnerId) {
        ListItem partner = findChatPartner(partnerId);
        // Example: an id "p1" not among the partners is shown as "p1", and a null id as an empty
        // string.
        return partner != null ? partner.getDescription() : (partnerId != null ? partnerId : "");
    }

    /**
     * Every list reply comes as MessagesEvent; only a list of messages is taken. Without a partner
     * the messages with all of the driver's chat partners are shown.
     */
    public void onEventMainThread(MessagesEvent event) {
        // The first element that is not a Message ends the handler before the adapter is touched,
        // so the shown list stays as it was. With a partner, only that partner's messages pass;
        // without one, messages of unknown partners are dropped.
        ArrayList<Message> messages = new ArrayList<>();
        for (Object o : event.getMessages()) {
            if (!(o instanceof Message)) {
                return;
            }
            Message message = (Message) o;
            if (mPartnerId != null ? mPartnerId.equals(message.getPartnerId()) : findChatPartner(message.getPartnerId()) != null) {
                messages.add(message);
            }
        }
        mMessagesAdapter.setMessages(messages);
        if (messages.size() > 0) {
            // Jumps to the newest message, which is the last in the list.
            mMessagesView.scrollToPosition(messages.size() - 1);
        }
    }

    public void onEventMainThread(ChatPartnerEvent event) {
        // Replies for other partners are ignored; for this partner the title switches from the
        // list description to the name in the reply.
        if (event.getPartner() != null && event.getPartner().getUniqueId().equals(mPartnerId)) {
            mTitleView.setText(event.getPartner().getName());
        }
    }

    public void onEventMainThread(NewMessageEvent event) {
        // A new message refreshes the whole list rather than being added locally.
        requestMessages();
    }

    /**
     * Own messages and received ones in their own row layouts.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

        /**
         * One formatter per adapter: day-first with minutes, in the German locale.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.GERMAN);
        /**
         * Replaced, not copied, by setMessages, which then redraws every row.
         */
        private ArrayList<Message> mMessages = new ArrayList<>();

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mNameView;
            TextView mTextView;
            TextView mTimestampView;

            ViewHolder(View v) {
                super(v);
                mNameView = (TextView) v.findViewById(R.id.name);
                mTextView = (TextView) v.findViewById(R.id.message);
                mTimestampView = (TextView) v.findViewById(R.id.timestamp);
            }
        }

        void setMessages(ArrayList<Message> messages) {
            mMessages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Incoming messages get view type 1 and the received-row layout; own messages get type
            // 0.
            return mMessages.get(position).isIncoming() ? 1 : 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(viewType == 1 ? R.layout.item_message_other : R.layout.item_message_own, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Message message = mMessages.get(position);
            holder.mNameView.setText(getPartnerName(message.getPartnerId()));
            // the partner's name is needed only while the messages of all partners are shown
            holder.mNameView.setVisibility(mPartnerId == null ? View.VISIBLE : View.GONE);
            holder.mTextView.setText(message.getText());
            holder.mTimestampView.setText(message.getTimestamp() != null ? mDateFormat.format(message.getTimestamp()) : "");
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }
}

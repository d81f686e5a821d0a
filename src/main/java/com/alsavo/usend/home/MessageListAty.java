/*
 * Shows the system message list page by page and offers a hotline call dialog. requestData sets up
 * the RecyclerView and its adapter over a shared list, asks Messages.msgList for page 1 with this
 * screen as callback, and adds a scroll listener that asks for each following page once the bottom
 * is reached. Each reply comes back through onComplete, which appends the page to the list,
 * redraws it and wires the hotline button, while onException rolls p back. The loading and end
 * flags are reset by these replies, so that at most one page request is on its way and paging
 * stops after an empty page.
 */
package com.alsavo.usend.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.Message;
import com.alsavo.usend.http.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageListAty extends BaseAty{
    @ViewInject(R.id.rv_messagelist)
    private RecyclerView rv_messagelist;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    /**
     * Wraps the same list object that onComplete appends to, so notifyDataSetChanged is enough to
     * show a new page.
     */
    private MyAdapter adapter;
    /**
     * Latest parsed reply; the hotline dialog reads the phone number from it when clicked, not
     * when the listener is set.
     */
    private Message messages;
    /**
     * Page number sent to Messages.msgList. It starts at 1 and goes up by one per page asked for
     * at the bottom.
     */
    private int p=1;
    /**
     * True while a page is on its way (the first one from requestData on), and once a page came
     * back empty: no further page is asked for then.
     */
    private boolean loading = true, end;
    private List<Message.DataBean.MsgListBean> list;
    @Override
    protected int getLayoutResId() {
        return R.layout.aty_messagelist;
    }

    @Override
    protected void initialized() {
        tv_title.setText("系统消息");
        tv_right.setText("客服热线");
    }

    @Override
    protected void requestData() {
        // The list is made before the first request is sent, because onComplete appends to it.
        list = new ArrayList<>();
        rv_messagelist.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // The reply arrives later through onComplete, not as a return value.
        Messages.msgList(""+p,this);
        adapter = new MyAdapter(list);
        rv_messagelist.setAdapter(adapter);
        rv_messagelist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                    // An onScrolled call that finds the list at the bottom, with no page on its way
                    // and more to come, advances p and asks for that page.
                    if (!loading && !end && isSlideToBottom(rv_messagelist)){
                        loading = true;
                        p++;
                        Messages.msgList(""+p,MessageListAty.this);
                    }

            }
        });
    }

    @Override
    public void onComplete(String RequestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(RequestUrl, jsonStr, message, data);
        // Replies to other requests get only the base handling.
        if (RequestUrl.contains("Message/msgList")){
            Gson gson = new Gson();
            messages = gson.fromJson(jsonStr,Message.class);
            // loading is cleared for any parsed reply, whatever its code, so the next scroll to
            // the bottom may ask again.
            loading = false;
            if (messages.getCode().equals("1")){
                // A page with no messages marks the end; an empty first page stops paging straight
                // away.
                end = messages.getData().getMsg_list().isEmpty();
                list.addAll(messages.getData().getMsg_list());
                // The listener is set again with each successful page. Since it reads messages at
                // click time, the dialog shows the number from the most recent reply.
                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MessageListAty.this);
                        builder.setMessage("客服电话:"+messages.getData().getWeb_site_tel());
                        builder.setNegativeButton("取消", null);
                        // The positive button passes the number to call; the negative button only
                        // closes the dialog.
                        builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                call(messages.getData().getWeb_site_tel());
                            }
                        });
                        builder.show();
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onException(Exception exception, String api) {
        super.onException(exception, api);
        // The page that failed is asked for again at the next scroll to the bottom.
        p--;
        loading = false;
    }

    /**
     * 判断 recyclerView 是否 滑到底部
     */
    @Override
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // Example: range 2000, extent 800 and offset 1200 give 2000 >= 2000, so the result is
        // true. A list shorter than the view has extent equal to range at offset 0, so it counts
        // as being at the bottom too.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
        private List<Message.DataBean.MsgListBean> listBeen;
        public MyAdapter(List<Message.DataBean.MsgListBean> listBeen){
            // Keeps the activity's list by reference, so rows added there show up here.
            this.listBeen = listBeen;
        }
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_messagelist,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, final int position) {
            // The click opens WebViewAty with the message title and msg_id in a bundle, using the
            // position captured when the row was bound.
            holder.tv_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title",listBeen.get(position).getTitle());
                    bundle.putString("id",listBeen.get(position).getMsg_id());
                    startActivity(WebViewAty.class, bundle);
                }
            });
            holder.tv_title.setText(listBeen.get(position).getTitle());
            holder.tv_content.setText(listBeen.get(position).getContent());
            // create_time is in seconds; multiplying by 1000 gives milliseconds for stampToDate,
            // e.g. "1500" becomes "1500000". A create_time that is not a whole number makes
            // Long.valueOf throw NumberFormatException.
            holder.tv_time.setText(stampToDate(""+Long.valueOf(listBeen.get(position).getCreate_time())*1000));
        }

        @Override
        public int getItemCount() {
            return listBeen.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            TextView tv_show,tv_time,tv_title,tv_content;
            public ViewHolder(View itemView) {
                super(itemView);
                tv_show = itemView.findViewById(R.id.tv_show);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_content = itemView.findViewById(R.id.tv_content);
            }
        }
    }

}

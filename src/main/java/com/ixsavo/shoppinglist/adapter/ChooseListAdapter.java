/*
 * Grid adapter for all shopping lists, read once from ShoppingDatabase in the constructor. Tapping
 * a cell opens the list: shared lists load through ServerCalls and local ones go through the
 * ListActions navigator. Tapping a cell's frame opens an options popup with delete (which asks for
 * confirmation), rename, details, and either share or invite. Server-bound actions first need an
 * advertising id or an IMEI identifier, fetching one with AdvertisingIdTask when both are null.
 * The context must be an AppCompatActivity that implements ListActions and is a MainActivity,
 * since it is cast to each of these.
 */
package com.ixsavo.shoppinglist.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.AllList.ListInfo;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.listeners.ServerCalls;
import com.ixsavo.shoppinglist.server.AdIdCallback;
import com.ixsavo.shoppinglist.server.AdvertisingIdTask;
import com.ixsavo.shoppinglist.utils.AndroidUtils;
import com.ixsavo.shoppinglist.callbacks.ListActions;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;

import java.sql.SQLException;

    public class ChooseListAdapter extends BaseAdapter {

        private String logTag = "ChooseListAdapter";
        private Context context;
        /**
         * Loaded once in the constructor and not refreshed by this class. It stays null if that
         * load fails.
         */
        private AllList allLists;
        /**
         * Told onChange(null, null) after a delete, and also passed on to the server calls.
         */
        private CategoryChangeListener listener;
        private ListActions navigator;
        /**
         * A single instance, opened and closed around each read or write.
         */
        private ShoppingDatabase database;

        /**
         * A per-cell snapshot of one list's fields, taken in getView so that the popups act on the
         * values that cell shows.
         */
        private static class ListViewHolder {
            TextView nameView;
            FrameLayout frameLayout;
            TextView serverNameView;
            int listId;
            String randName;
            String serverRandom;
            Boolean shared;
            String name;

            public String getRandName() {
                return randName;
            }

            public TextView getNameView() {
                return nameView;
            }

            public void setListId(int listId) {
                this.listId = listId;
            }

            public FrameLayout getFrameLayout() {
                return frameLayout;
            }

            public void setServerRandom(String serverRandom) {
                this.serverRandom = serverRandom;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getServerRandom() {
                return serverRandom;
            }

            public TextView getServerNameView() {
                return serverNameView;
            }

            public void setShared(Boolean shared) {
                this.shared = shared;
            }

            public Boolean isShared() {
                return shared;
            }

            public void setRandName(String randName) {
                this.randName = randName;
            }

            public String getName() {
                return name;
            }
        }

        public ChooseListAdapter(Context context, CategoryChangeListener listener) {
            this.context = context;
            this.listener = listener;
            // Throws ClassCastException unless the context implements ListActions.
            navigator = (ListActions) this.context;
            database = new ShoppingDatabase(this.context);
            try {
                database.open();
                allLists = database.getAllLists();
                database.close();
            } catch (SQLException e) {
                e.printStackTrace();
                // After this error toast, allLists is left unset.
                Toast.makeText(context, context.getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        }

        private void showDeleteConfirmation(final ListViewHolder holder) {
            final View view = LayoutInflater.from(context).inflate(R.layout.popup_delete_confirmation, null);
            final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            int[] location = new int[2];
            holder.getFrameLayout().getLocationOnScreen(location);
            Point screenSize = AndroidUtils.getScreenSize(context);

            // If less than three cell heights remain between the cell's top and the screen bottom,
            // the popup is lifted by two cell heights so it stays on screen. For example, with a
            // screen height of 1920, a cell top at 1500 and a cell height of 200, 420 < 600 gives
            // a y offset of -400.
            boolean lessThan3Holders = screenSize.y - location[1] < 3 * holder.getFrameLayout().getMeasuredHeight();
            if (lessThan3Holders) {
                popup.showAsDropDown(holder.getFrameLayout(), 0, -2 * holder.getFrameLayout().getMeasuredHeight());
            } else {
                popup.showAsDropDown(holder.getFrameLayout(), 0, 0);
            }


            view.findViewById(R.id.button_popup_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        database.open();
                        // Reads the current ListInfo by rand name instead of trusting the holder's
                        // fields.
                        ListInfo listInfo = database.getListInfo(holder.getRandName());
                        database.close();
                        // Shared lists are deleted through the server and need a network
                        // connection. Local lists are dropped straight from the database.
                        if (listInfo.isShared_list()) {
                            if (!AndroidUtils.isNetworkConnected(context)) {
                                popup.dismiss();
                                Toast.makeText(context, context.getApplicationContext().getString(R.string.must_to_be_online), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // With neither an advertising id nor an IMEI identifier, the
                            // advertising-id task runs first, and the delete goes ahead only if it
                            // reports true.
                            if (HttpRequest.getAdvId() == null && HttpRequest.getIdentifierImei() == null) {
                                new AdvertisingIdTask(context).execute(new AdIdCallback() {
                                    @Override
                                    public void onResult(Boolean success) {
                                        if (success) {
                                            ((MainActivity) context).showProgress(context.getApplicationContext().getString(R.string.app_name), context.getApplicationContext().getString(R.string.titleLoading));
                                            // The progress indicator is shown before the request
                                            // starts. Showing it depends on the context being a
                                            // MainActivity.
                                            ServerCalls.deleteList(context, listInfo, listener);
                                        }
                                    }
                                });
                            } else {
                                ((MainActivity) context).showProgress(context.getApplicationContext().getString(R.string.app_name), context.getApplicationContext().getString(R.string.titleLoading));
                                ServerCalls.deleteList(context, listInfo, listener);
                            }
                        } else {
                            // An inner try, so that a failed drop is logged and the listener below
                            // is still told.
                            try {
                                database.open();
                                database.dropList(listInfo.getRand_name());
                                database.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // This runs straight after the local drop, or after the server request is
                    // started without waiting for its result, and also after a SQLException.
                    if (listener != null) {
                        listener.onChange(null, null);
                    }
                    popup.dismiss();
                }
            });


            view.findViewById(R.id.button_popup_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    popup.dismiss();
                }
            });


        }

        /**
         * Builds the options popup for one cell. It is placed the same way as the delete
         * confirmation, and each button dismisses it after acting.
         */
        private void showOptionsPopup(final ListViewHolder holder, final ListInfo listInfo) {
            final View view = LayoutInflater.from(context).inflate(R.layout.popup_list_options, null);
            final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set together with setOutsideTouchable so that a tap outside
            // the popup dismisses it.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            int[] location = new int[2];
            holder.getFrameLayout().getLocationOnScreen(location);
            Point screenSize = AndroidUtils.getScreenSize(context);

            boolean lessThan3Holders = screenSize.y - location[1] < 3 * holder.getFrameLayout().getMeasuredHeight();
            if (lessThan3Holders) {
                popup.showAsDropDown(holder.getFrameLayout(), 0, -2 * holder.getFrameLayout().getMeasuredHeight());
            } else {
                popup.showAsDropDown(holder.getFrameLayout(), 0, 0);
            }


            view.findViewById(R.id.button_popup_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation is anchored to the same cell's frame, so it opens before
                    // this popup is dismissed.
                    showDeleteConfirmation(holder);
                    popup.dismiss();

                }
            });

            view.findViewById(R.id.button_popup_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This button calls showListDialog with mode 1, the list's rand name and the list's
                    // name.
                    navigator.showListDialog(context, 1, holder.getRandName(), holder.getName());
                    popup.dismiss();

                }
            });

            view.findViewById(R.id.button_popup_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    navigator.showFragment(6, listInfo); // open list details
                    popup.dismiss();

                }
            });

            // The share button reads "invite" for shared lists and "sync" for local ones, matching
            // what its click does.
            if (holder.isShared()) {
                ((TextView)view.findViewById(R.id.textView_popup_share)).setText(context.getResources().getString(R.string.invite));
            } else {
                ((TextView)view.findViewById(R.id.textView_popup_share)).setText(context.getResources().getString(R.string.sync));
            }

            view.findViewById(R.id.button_popup_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without phone permission, the tap only requests it and closes the popup, so
                    // the user must tap again once it is granted.
                    if (!AndroidUtils.hasPhonePermission(context)) {
                        AndroidUtils.requestPhoneStatePermission(((AppCompatActivity) context));
                        popup.dismiss();
                    } else {
                        if (holder.isShared()) {
                            shareInvitation(holder.getServerRandom());
                            popup.dismiss();
                        } else {
                            // Same gating as delete: without an advertising id and an IMEI identifier,
                            // addSharedList waits for the advertising-id task to report true.
                            if (HttpRequest.getAdvId() == null && HttpRequest.getIdentifierImei() == null) {
                                new AdvertisingIdTask(context).execute(new AdIdCallback() {
                                    @Override
                                    public void onResult(Boolean success) {
                                        if (success) {
                                            // Sends the list's rand name and the name currently
                                            // shown in the cell.
                                            ServerCalls.addSharedList(context, holder.getRandName(), holder.getNameView().getText().toString(), listener);
                                        }
                                    }
                                });
                            } else {
                                ServerCalls.addSharedList(context, holder.getRandName(), holder.getNameView().getText().toString(), listener);
                            }
                            popup.dismiss();
                        }
                    }

                }
            });
        }

        /**
         * Sends the text through ACTION_SEND as plain text: first part, blank line, link, blank
         * line, second part, newline, third part. For example, server_random "abc" gives the link
         * baseUrl + "participate/abc". If starting the activity throws, for instance when no app
         * handles the intent, a toast is shown instead.
         */
        private void shareInvitation(String server_random) {
            String share = context.getResources().getString(R.string.invitation_to_participating_first_part) + "\n\n";

            share += HttpRequest.baseUrl + "participate/" + server_random;
            share += "\n\n";
            share += context.getResources().getString(R.string.invitation_to_participating_second_part);
            share += "\n" + context.getResources().getString(R.string.invitation_to_participating_thirt_part);
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                context.startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getApplicationContext().getString(R.string.sometthing_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public int getCount() {
            return allLists.getListInfos().size();
        }

        @Override
        public Object getItem(int position) {
            return allLists.getListInfos().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // The recycled view argument is not used. Each call inflates a fresh layout, picking
            // one of two depending on whether the list is shared.
            View itemView;

            ListViewHolder holder;

            if (allLists.getListInfos().get(position).isShared_list()) {
                itemView = LayoutInflater.from(context).inflate(R.layout.grid_view_item_shared, parent, false);
                holder = new ListViewHolder();
                // Only the shared layout has the server-name view. It stays null for local lists,
                // so it is filled only when the list is shared.
                holder.serverNameView = (TextView) itemView.findViewById(R.id.textView_shopplist_random_server_name);
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.grid_view_item, parent, false);
                holder = new ListViewHolder();
            }

            holder.nameView = (TextView) itemView.findViewById(R.id.textView_shopplist_name);
            holder.frameLayout = (FrameLayout) itemView.findViewById(R.id.frame_lay_grid_view);
            itemView.setTag(holder);
            if (allLists.getListInfos().get(position).isShared_list()) {
                holder.getServerNameView().setText(allLists.getListInfos().get(position).getServer_random());
            }
            holder.nameView.setText(allLists.getListInfos().get(position).getName());
            holder.setListId(allLists.getListInfos().get(position).getId());
            holder.setRandName(allLists.getListInfos().get(position).getRand_name());
            holder.setServerRandom(allLists.getListInfos().get(position).getServer_random());
            holder.setShared(allLists.getListInfos().get(position).isShared_list());
            holder.setName(allLists.getListInfos().get(position).getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shared lists open through the server. Local ones call setListInfo and then
                    // showFragment with code 3 for the same list, in that order.
                    if (allLists.getListInfos().get(position).isShared_list()) {
                        ServerCalls.loadList(context, allLists.getListInfos().get(position), navigator);
                    } else {
                        navigator.setListInfo(allLists.getListInfos().get(position));
                        navigator.showFragment(3, allLists.getListInfos().get(position));
                    }
                }
            });
            // A final copy, so the anonymous click listener below can capture the holder.
            final ListViewHolder finalHolder = holder;
            // A tap on the frame is taken by this listener and opens the options popup. The item
            // listener above opens the list.
            holder.getFrameLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsPopup(finalHolder, allLists.getListInfos().get(position));
                }
            });

            return itemView;
        }

    }

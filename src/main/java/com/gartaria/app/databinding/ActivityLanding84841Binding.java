/*
 * Binds the views of the activity_landing_84841 layout, whose root is a DrawerLayout, to typed
 * fields. The inflate overloads create the tree from that layout and hand its root to bind. bind
 * resolves twenty-seven descendants by ID in field order and casts the root twice, once for the
 * private rootView and once for the public rootContainer. The first descendant not found ends the
 * search with a NullPointerException naming its ID, so a returned binding has every field set and
 * non-null.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ActivityLanding84841Binding implements ViewBinding {
  /**
   * Holds the same object as rootContainer. This private reference backs getRoot, while
   * rootContainer gives callers the drawer root as a public field.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LinearLayout aiConversationContainer;

  @NonNull
  public final TextView aiEmptyHint;

  @NonNull
  public final RecyclerView aiMessageList;

  @NonNull
  public final ImageView aiModelButton;

  @NonNull
  public final TextView aiPromptHint;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout footerContainer;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final TextView headerTitle;

  /**
   * Found by lookup like the other views, so it is a descendant of the DrawerLayout root and never
   * the root itself.
   */
  @NonNull
  public final ConstraintLayout landingContentContainer;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final TextView navAiCreate;

  @NonNull
  public final LinearLayout navAiHeader;

  @NonNull
  public final LinearLayout navAiHistory;

  @NonNull
  public final TextView navAiTitle;

  @NonNull
  public final ImageView navAvatar;

  @NonNull
  public final LinearLayout navDownloadManagement;

  @NonNull
  public final LinearLayout navDrawer;

  @NonNull
  public final LinearLayout navProfile;

  @NonNull
  public final TextView navProfileHint;

  @NonNull
  public final LinearLayout navToolCenter;

  @NonNull
  public final TextView navUsername;

  @NonNull
  public final LinearLayout quickToolsCombinedContainer;

  @NonNull
  public final LinearLayout quickToolsMoreContainer;

  /**
   * Not looked up: bind assigns it by casting rootView, because the lookups only search beneath
   * the root and could never return the root itself.
   */
  @NonNull
  public final DrawerLayout rootContainer;

  @NonNull
  public final ImageView sendButton;

  @NonNull
  public final ImageView viewToggleButton;

  /**
   * Private and reached only from bind. bind passes rootView and rootContainer as the same
   * DrawerLayout, and every other argument has already been checked for null.
   */
  private ActivityLanding84841Binding(@NonNull DrawerLayout rootView,
      @NonNull LinearLayout aiConversationContainer, @NonNull TextView aiEmptyHint,
      @NonNull RecyclerView aiMessageList, @NonNull ImageView aiModelButton,
      @NonNull TextView aiPromptHint, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout footerContainer, @NonNull LinearLayout headerContainer,
      @NonNull TextView headerTitle, @NonNull ConstraintLayout landingContentContainer,
      @NonNull ImageView menuButton, @NonNull EditText messageInput, @NonNull TextView navAiCreate,
      @NonNull LinearLayout navAiHeader, @NonNull LinearLayout navAiHistory,
      @NonNull TextView navAiTitle, @NonNull ImageView navAvatar,
      @NonNull LinearLayout navDownloadManagement, @NonNull LinearLayout navDrawer,
      @NonNull LinearLayout navProfile, @NonNull TextView navProfileHint,
      @NonNull LinearLayout navToolCenter, @NonNull TextView navUsername,
      @NonNull LinearLayout quickToolsCombinedContainer,
      @NonNull LinearLayout quickToolsMoreContainer, @NonNull DrawerLayout rootContainer,
      @NonNull ImageView sendButton, @NonNull ImageView viewToggleButton) {
    this.rootView = rootView;
    this.aiConversationContainer = aiConversationContainer;
    this.aiEmptyHint = aiEmptyHint;
    this.aiMessageList = aiMessageList;
    this.aiModelButton = aiModelButton;
    this.aiPromptHint = aiPromptHint;
    this.contentScroll = contentScroll;
    this.footerContainer = footerContainer;
    this.headerContainer = headerContainer;
    this.headerTitle = headerTitle;
    this.landingContentContainer = landingContentContainer;
    this.menuButton = menuButton;
    this.messageInput = messageInput;
    this.navAiCreate = navAiCreate;
    this.navAiHeader = navAiHeader;
    this.navAiHistory = navAiHistory;
    this.navAiTitle = navAiTitle;
    this.navAvatar = navAvatar;
    this.navDownloadManagement = navDownloadManagement;
    this.navDrawer = navDrawer;
    this.navProfile = navProfile;
    this.navProfileHint = navProfileHint;
    this.navToolCenter = navToolCenter;
    this.navUsername = navUsername;
    this.quickToolsCombinedContainer = quickToolsCombinedContainer;
    this.quickToolsMoreContainer = quickToolsMoreContainer;
    this.rootContainer = rootContainer;
    this.sendButton = sendButton;
    this.viewToggleButton = viewToggleButton;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanding84841Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the inflater cannot resolve the drawer root's layout attributes
    // into LayoutParams. The returned root is unattached until the caller places it, for example
    // as the activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanding84841Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. With attachToRoot true, the inflater would
    // return the parent, while bind needs the DrawerLayout at the top of this layout. The parent
    // is passed only so the root receives matching LayoutParams.
    View root = inflater.inflate(R.layout.activity_landing_84841, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException at this call,
      // before any binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanding84841Binding bind(@NonNull View rootView) {
    // Kept outside the labeled block so that, once a break leaves it, the ID of the failed lookup
    // is still available to the error path at the end.
    int id;
    missingId: {
      id = R.id.aiConversationContainer;
      // Lookups run in the fields' alphabetical order, and the first miss wins. If aiEmptyHint and
      // sendButton are both absent, the break comes at aiEmptyHint and sendButton is never
      // searched.
      LinearLayout aiConversationContainer = ViewBindings.findChildViewById(rootView, id);
      if (aiConversationContainer == null) {
        break missingId;
      }

      id = R.id.aiEmptyHint;
      TextView aiEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (aiEmptyHint == null) {
        break missingId;
      }

      id = R.id.aiMessageList;
      RecyclerView aiMessageList = ViewBindings.findChildViewById(rootView, id);
      if (aiMessageList == null) {
        break missingId;
      }

      id = R.id.aiModelButton;
      ImageView aiModelButton = ViewBindings.findChildViewById(rootView, id);
      if (aiModelButton == null) {
        break missingId;
      }

      id = R.id.aiPromptHint;
      TextView aiPromptHint = ViewBindings.findChildViewById(rootView, id);
      if (aiPromptHint == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.footerContainer;
      LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.landingContentContainer;
      // The generic lookup is cast at this assignment. A view with this ID that is not a
      // ConstraintLayout fails here with ClassCastException rather than taking the null break.
      ConstraintLayout landingContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (landingContentContainer == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.messageInput;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.navAiCreate;
      TextView navAiCreate = ViewBindings.findChildViewById(rootView, id);
      if (navAiCreate == null) {
        break missingId;
      }

      id = R.id.navAiHeader;
      LinearLayout navAiHeader = ViewBindings.findChildViewById(rootView, id);
      if (navAiHeader == null) {
        break missingId;
      }

      id = R.id.navAiHistory;
      LinearLayout navAiHistory = ViewBindings.findChildViewById(rootView, id);
      if (navAiHistory == null) {
        break missingId;
      }

      id = R.id.navAiTitle;
      TextView navAiTitle = ViewBindings.findChildViewById(rootView, id);
      if (navAiTitle == null) {
        break missingId;
      }

      id = R.id.navAvatar;
      ImageView navAvatar = ViewBindings.findChildViewById(rootView, id);
      if (navAvatar == null) {
        break missingId;
      }

      id = R.id.navDownloadManagement;
      LinearLayout navDownloadManagement = ViewBindings.findChildViewById(rootView, id);
      if (navDownloadManagement == null) {
        break missingId;
      }

      id = R.id.navDrawer;
      LinearLayout navDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navDrawer == null) {
        break missingId;
      }

      id = R.id.navProfile;
      LinearLayout navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      id = R.id.navProfileHint;
      TextView navProfileHint = ViewBindings.findChildViewById(rootView, id);
      if (navProfileHint == null) {
        break missingId;
      }

      id = R.id.navToolCenter;
      LinearLayout navToolCenter = ViewBindings.findChildViewById(rootView, id);
      if (navToolCenter == null) {
        break missingId;
      }

      id = R.id.navUsername;
      TextView navUsername = ViewBindings.findChildViewById(rootView, id);
      if (navUsername == null) {
        break missingId;
      }

      id = R.id.quickToolsCombinedContainer;
      LinearLayout quickToolsCombinedContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickToolsCombinedContainer == null) {
        break missingId;
      }

      id = R.id.quickToolsMoreContainer;
      LinearLayout quickToolsMoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickToolsMoreContainer == null) {
        break missingId;
      }

      // The cast sits in field order between the quickTools lookups and sendButton. A root that is
      // not a DrawerLayout therefore passes the first twenty-five lookups and then fails here with
      // ClassCastException, before sendButton is searched.
      DrawerLayout rootContainer = (DrawerLayout) rootView;

      id = R.id.sendButton;
      ImageView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.viewToggleButton;
      // Last lookup; reaching the return below means all twenty-seven searches found a view.
      ImageView viewToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (viewToggleButton == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so both root fields refer to the one
      // DrawerLayout instance.
      return new ActivityLanding84841Binding((DrawerLayout) rootView, aiConversationContainer,
          aiEmptyHint, aiMessageList, aiModelButton, aiPromptHint, contentScroll, footerContainer,
          headerContainer, headerTitle, landingContentContainer, menuButton, messageInput,
          navAiCreate, navAiHeader, navAiHistory, navAiTitle, navAvatar, navDownloadManagement,
          navDrawer, navProfile, navProfileHint, navToolCenter, navUsername,
          quickToolsCombinedContainer, quickToolsMoreContainer, rootContainer, sendButton,
          viewToggleButton);
    }
    // Reached only through a break. getResourceName maps the failing ID to its package:type/entry
    // name; for a missing send button, the message ends in id/sendButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

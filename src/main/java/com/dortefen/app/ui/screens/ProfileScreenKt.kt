package com.dortefen.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dortefen.app.ui.AppVM

/**
 * Adds the list items in a fixed order: seven header items, then the selected tab's section, then
 * the version line. Each helper gets the item's LazyItemScope as its last argument.
 */
private fun buildProfileScreenItems(
    plays: State<List<PlayEvent>>,
    ctx: Context,
    scrobbleActive: () -> Boolean,
    lastFm: State<LastFmCreds?>,
    listenBrainz: State<ListenBrainzCreds?>,
    tab: MutableIntState,
    vm: AppVM,
    localWatching: State<List<WatchingItem>>,
    localWatchedSeasons: State<Set<String>>,
    epRating: MutableLongState,
    lfmInput: MutableState<String>,
    lfmPass: MutableState<String>,
    lbToken: MutableState<String>,
    scope: LazyListScope,
) {
    scope.item {
        profileItem35(plays, ctx, this)
    }
    scope.item {
        profileItem39(scrobbleActive, lastFm, listenBrainz, this)
    }
    scope.item {
        profileItem42(ctx, this)
    }
    scope.item {
        profileItem45(ctx, this)
    }
    scope.item {
        profileItem48(ctx, this)
    }
    scope.item {
        profileItem51(ctx, this)
    }
    scope.item {
        profileItem56(tab, this)
    }
    // Section content depends on the selected tab
    when (tab.intValue) {
        // Tab 0 is the only section built from three items.
        0 -> {
            scope.item {
                profileItem72(vm, localWatching, localWatchedSeasons, this)
            }
            scope.item {
                profileItem77(epRating, lfmInput, this)
            }
            scope.item {
                profileItem96(lfmPass, lbToken, vm, ctx, plays, this)
            }
        }
        1 -> {
            scope.item {
                profileItem106(vm, ctx, this)
            }
        }
        else -> {
            // Any tab value other than 0 or 1, negatives included, lands here.
            scope.item {
                profileItem112(vm, this)
            }
        }
    }
    // Added after every branch, so the version line always ends the list.
    scope.item {
        DortefenVersionLine()
    }
}

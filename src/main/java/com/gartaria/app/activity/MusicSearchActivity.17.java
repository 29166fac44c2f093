/*
 * Finds playable tracks for saved playlist entries and stores imported and AI-made playlists as
 * JSON strings in SharedPreferences. The two search methods build one query from title and artist
 * and try each registered source in a preferred order. They pass each source's candidates to
 * findMatchingTrack and return the first result that has a stream URL. The two playlist lists are
 * guarded by locking on the lists themselves. Each save rewrites the whole stored array, so
 * loading must happen after playlistPrefs is set, or the lists stay empty.
 */
package com.gartaria.app.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.gartaria.app.R;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * Static, so every instance of the activity shares the same registry. The order of this list
     * is the fallback search order, and sourceLookup indexes the same objects by id so one of them
     * can be moved to the front.
     */
    private static final List<MusicApiSource> sources = new ArrayList<>();
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    /**
     * The mode decides which fetch helper the search methods call for a source:
     * fetchTracksWithSummaries or fetchTracksDirect.
     */
    private enum ResponseMode { DIRECT_JSON, SUMMARY_THEN_DETAIL }

    /**
     * The id is the key that the preferred-order builders look up, such as "kuwo", "wyy", "qq" or
     * "kugou".
     */
    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id, String name, String description, String endpoint, String queryParam, ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    /**
     * Immutable once built. The constructor swaps an empty title or artist for a fixed default
     * string, so getTitle and getArtist never return null or empty.
     */
    public static final class MusicTrack {
        final String sourceId; final String title; final String artist, quality, coverUrl, pageUrl, streamUrl, lyrics;
        final File localFile; final Bitmap coverBitmap;
        MusicTrack(String sourceId, String title, String artist, String quality, String coverUrl, String pageUrl, String streamUrl, String lyrics, File localFile, Bitmap coverBitmap) {
            this.sourceId = sourceId; this.title = TextUtils.isEmpty(title) ? "未知歌曲" : title; this.artist = TextUtils.isEmpty(artist) ? "未知歌手" : artist;
            this.quality = quality; this.coverUrl = coverUrl; this.pageUrl = pageUrl; this.streamUrl = streamUrl; this.lyrics = lyrics; this.localFile = localFile; this.coverBitmap = coverBitmap;
        }
        public String getSourceId() { return sourceId; } public String getTitle() { return title; } public String getArtist() { return artist; }
        public String getQuality() { return quality; } public String getCoverUrl() { return coverUrl; } public String getPageUrl() { return pageUrl; }
        public String getStreamUrl() { return streamUrl; } public String getLyrics() { return lyrics; } public File getLocalFile() { return localFile; } public Bitmap getCoverBitmap() { return coverBitmap; }
        /**
         * All fields are final, so attaching a cover means building a new track with every other
         * field carried over.
         */
        public MusicTrack withCoverBitmap(Bitmap coverBitmap) { return new MusicTrack(sourceId, title, artist, quality, coverUrl, pageUrl, streamUrl, lyrics, localFile, coverBitmap); }
    }

    private static final class SimpleSong {
        final String title, singer, coverUrl, pageUrl, streamUrl, subtitle, lyrics;
        SimpleSong(String title, String singer, String coverUrl, String pageUrl, String streamUrl, String subtitle, String lyrics) {
            this.title = title; this.singer = singer; this.coverUrl = coverUrl; this.pageUrl = pageUrl; this.streamUrl = streamUrl; this.subtitle = subtitle; this.lyrics = lyrics;
        }
    }

    private static final class BangPlaylist { final String id, name; final List<PlaylistSong> tracks; BangPlaylist(String id, String name, List<PlaylistSong> tracks) { this.id = id; this.name = name; this.tracks = tracks; } }
    /**
     * The shorter constructors delegate to the four-argument one and pass null for the cover URL
     * and bitmap they omit.
     */
    private static final class PlaylistSong { final String title, artist, coverUrl; final Bitmap coverBitmap; PlaylistSong(String title, String artist) { this(title, artist, null, null); } PlaylistSong(String title, String artist, String coverUrl) { this(title, artist, coverUrl, null); } PlaylistSong(String title, String artist, String coverUrl, Bitmap coverBitmap) { this.title = title; this.artist = artist; this.coverUrl = coverUrl; this.coverBitmap = coverBitmap; } }
    private enum RandomAudioProvider { NETEASE, XIMALAYA, SING_DUCK }

    /**
     * Each type ties the source id it reports to a provider group and the endpoint it is fetched
     * from.
     */
    private enum RandomAudioType {
        NETEASE_HOT("hot_random", RandomAudioProvider.NETEASE, "https://www.hhlqilongzhu.cn/api/wangyi_hot_review.php"),
        XIMALAYA_NATURE("ximalaya_nature", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_daziran.php"),
        XIMALAYA_PIANO("ximalaya_piano", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_gangqin.php"),
        XIMALAYA_STORY("ximalaya_story", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_gushi.php"),
        XIMALAYA_BRAINWAVE("ximalaya_brainwave", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_naobo.php"),
        SING_DUCK("random_changya", RandomAudioProvider.SING_DUCK, "https://www.hhlqilongzhu.cn/api/changya.php"),
        XIMALAYA_JOKE("ximalaya_joke", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_duanzi.php"),
        XIMALAYA_RAIN("ximalaya_rain", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_rain.php");

        final String sourceId; final RandomAudioProvider provider; final String endpoint;
        RandomAudioType(String sourceId, RandomAudioProvider provider, String endpoint) { this.sourceId = sourceId; this.provider = provider; this.endpoint = endpoint; }
    }

    /**
     * May be null; every save and load method then returns early and does nothing.
     */
    private SharedPreferences playlistPrefs;
    private final List<AiPlaylist> aiPlaylists = new ArrayList<>();
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

    // Kugou names may be "artist - title"; the singer list takes precedence for the artist.
    private PlaylistSong parseKugouSong(JSONObject o) { if (o == null) return null; String name = o.optString("name"); if (TextUtils.isEmpty(name)) return null;
        // Only the first entry of singerinfo is read; a missing or nameless first entry leaves
        // artist null.
        String title = name.trim(); JSONArray singers = o.optJSONArray("singerinfo"); String artist = null; if (singers != null && singers.length() > 0) { JSONObject singer = singers.optJSONObject(0); if (singer != null) artist = singer.optString("name", null); }
        // Splits only at the first '-' and only when it is not the first character. For "A - B"
        // with no singer, artist becomes "A" and title becomes "B". If the part after the dash is
        // empty, the whole trimmed name stays as the title.
        int sep = name.indexOf('-'); if (sep > 0) { String ar = name.substring(0,sep).trim(); String ti = name.substring(sep+1).trim(); if(TextUtils.isEmpty(artist)) artist = ar; if(!TextUtils.isEmpty(ti)) title = ti; }
        return new PlaylistSong(title, artist); }

    /**
     * An empty name falls back to the playlist id, so the list always has something to show.
     */
    private static final class ImportedPlaylist { final PlaylistProvider provider; final String playlistId, name; final List<PlaylistSong> tracks; final long importedAt; ImportedPlaylist(PlaylistProvider p, String id, String n, List<PlaylistSong> t, long time) { provider=p; playlistId=id; name=!TextUtils.isEmpty(n)?n:id; tracks=t; importedAt=time; } }
    private static final class AiPlaylist { final String id,name; final List<PlaylistSong> tracks; final long createdAt; AiPlaylist(String id, String name, List<PlaylistSong> tracks, long createdAt) { this.id=id; this.name=name; this.tracks=tracks; this.createdAt=createdAt; } }

    /**
     * Deletion runs only from the positive button; cancel just closes the dialog.
     */
    private void confirmDeletePlaylist(ImportedPlaylist p) { new AlertDialog.Builder(this).setMessage(getString(R.string.music_playlist_delete_confirm, p.name)).setPositiveButton(android.R.string.ok,(d,w)->deletePlaylist(p)).setNegativeButton(android.R.string.cancel,null).show(); }
    /**
     * Removal and saving happen under the same lock so the stored JSON matches the list. The UI
     * refresh runs after the lock is released.
     */
    private void deletePlaylist(ImportedPlaylist p) { synchronized(importedPlaylists){importedPlaylists.remove(p);saveImportedPlaylists();} refreshPlaylistUi(); }

    /**
     * Writes one object per playlist with its provider id and its tracks as title, artist and
     * cover. A null cover drops that key, and loading then reads it back as null. On a
     * JSONException the loop stops, and whatever was built so far is still written. apply() stores
     * it asynchronously.
     */
    private void saveImportedPlaylists() { if(playlistPrefs==null)return; JSONArray a = new JSONArray(); try { synchronized(importedPlaylists){ for(ImportedPlaylist p:importedPlaylists){ JSONObject o=new JSONObject().put("provider",p.provider.id).put("playlistId",p.playlistId).put("name",p.name).put("importedAt",p.importedAt); JSONArray t=new JSONArray(); for(PlaylistSong s:p.tracks) t.put(new JSONObject().put("title",s.title).put("artist",s.artist).put("cover",s.coverUrl)); o.put("tracks",t); a.put(o);} } } catch(JSONException ignored){} playlistPrefs.edit().putString("imported_playlists",a.toString()).apply(); }
    /**
     * Same format as the imported list, but without a provider field, and stored under
     * "ai_playlists".
     */
    private void saveAiPlaylists() { if(playlistPrefs==null)return; JSONArray a = new JSONArray(); try { synchronized(aiPlaylists){ for(AiPlaylist p:aiPlaylists){ JSONObject o=new JSONObject().put("id",p.id).put("name",p.name).put("createdAt",p.createdAt); JSONArray t=new JSONArray(); for(PlaylistSong s:p.tracks) t.put(new JSONObject().put("title",s.title).put("artist",s.artist).put("cover",s.coverUrl)); o.put("tracks",t); a.put(o);} } } catch(JSONException ignored){} playlistPrefs.edit().putString("ai_playlists",a.toString()).apply(); }

    /**
     * Clears the list before reading, so a missing or empty preference leaves it empty. An unknown
     * provider id falls back to NETEASE, a missing importedAt gets the current time, and tracks
     * with empty titles are dropped. A parse error stops reading but keeps the entries already
     * added.
     */
    private void loadImportedPlaylists() { synchronized(importedPlaylists){ importedPlaylists.clear(); if(playlistPrefs==null)return; String s=playlistPrefs.getString("imported_playlists",null); if(TextUtils.isEmpty(s))return; try { JSONArray a=new JSONArray(s); for(int i=0;i<a.length();i++){ JSONObject o=a.optJSONObject(i); if(o==null)continue; String pv=o.optString("provider"); PlaylistProvider p=PlaylistProvider.NETEASE; for(PlaylistProvider pr:PlaylistProvider.values()) if(TextUtils.equals(pr.id,pv)){p=pr;break;} String id=o.optString("playlistId"); String n=o.optString("name",id); long time=o.optLong("importedAt",System.currentTimeMillis()); JSONArray a2=o.optJSONArray("tracks"); List<PlaylistSong> l=new ArrayList<>(); if(a2!=null)for(int j=0;j<a2.length();j++){JSONObject ob=a2.optJSONObject(j);if(ob!=null){String ti=ob.optString("title");if(!TextUtils.isEmpty(ti))l.add(new PlaylistSong(ti,ob.optString("artist",null),ob.optString("cover",null)));}} importedPlaylists.add(new ImportedPlaylist(p,id,n,l,time)); } } catch(JSONException ignored){} } }
    /**
     * A missing id is replaced by "ai_" plus the current millis, and a missing name by a fixed
     * default.
     */
    private void loadAiPlaylists() { synchronized(aiPlaylists){ aiPlaylists.clear(); if(playlistPrefs==null)return; String s=playlistPrefs.getString("ai_playlists",null); if(TextUtils.isEmpty(s))return; try { JSONArray a=new JSONArray(s); for(int i=0;i<a.length();i++){ JSONObject o=a.optJSONObject(i); if(o==null)continue; String id=o.optString("id","ai_"+System.currentTimeMillis()); String n=o.optString("name","AI歌单"); long time=o.optLong("createdAt",System.currentTimeMillis()); JSONArray a2=o.optJSONArray("tracks"); List<PlaylistSong> l=new ArrayList<>(); if(a2!=null)for(int j=0;j<a2.length();j++){JSONObject ob=a2.optJSONObject(j);if(ob!=null){String ti=ob.optString("title");if(!TextUtils.isEmpty(ti))l.add(new PlaylistSong(ti,ob.optString("artist",null),ob.optString("cover",null)));}} aiPlaylists.add(new AiPlaylist(id,n,l,time)); } } catch(JSONException ignored){} } }

    /**
     * For title "Hello" and artist "Adele" the query is "Hello Adele"; with no artist it is just
     * "Hello". An exception from any source only skips that source. A result without a stream URL
     * also moves on to the next source, and null is returned when none qualify.
     */
    private static MusicTrack searchTrackForBangPlaylist(String t, String a) { Context c=getAppContext(); if(c==null)return null; String q=TextUtils.isEmpty(a)?t:t+" "+a; for(MusicApiSource s:buildBangPreferredSourceOrder()){ try{ MusicTrack r=findMatchingTrack(s.mode==ResponseMode.SUMMARY_THEN_DETAIL?fetchTracksWithSummaries(c,s,q):fetchTracksDirect(c,s,q),t,a); if(r!=null&&!TextUtils.isEmpty(r.streamUrl))return r; }catch(Exception ignored){}} return null; }
    /**
     * Same search loop as the bang variant, but the source tried first depends on the playlist's
     * provider.
     */
    private static MusicTrack searchTrackForPlaylist(String t, String a, PlaylistProvider p) { Context c=getAppContext(); if(c==null)return null; String q=TextUtils.isEmpty(a)?t:t+" "+a; for(MusicApiSource s:buildPreferredSourceOrder(p)){ try{ MusicTrack r=findMatchingTrack(s.mode==ResponseMode.SUMMARY_THEN_DETAIL?fetchTracksWithSummaries(c,s,q):fetchTracksDirect(c,s,q),t,a); if(r!=null&&!TextUtils.isEmpty(r.streamUrl))return r; }catch(Exception ignored){}} return null; }
    /**
     * Puts "kuwo" first when it is registered, then every other source in registration order; the
     * contains check keeps it from appearing twice.
     */
    private static List<MusicApiSource> buildBangPreferredSourceOrder() { List<MusicApiSource> o=new ArrayList<>(sources.size()); MusicApiSource m=sourceLookup.get("kuwo"); if(m!=null)o.add(m); for(MusicApiSource s:sources)if(!o.contains(s))o.add(s); return o; }
    /**
     * NETEASE maps to "wyy", QQ to "qq" and KUGOU to "kugou". LOCAL gets no preferred source, so
     * the order is unchanged, and a null provider returns a plain copy of the list.
     */
    private static List<MusicApiSource> buildPreferredSourceOrder(PlaylistProvider p) { if(p==null)return new ArrayList<>(sources); String t=null; switch(p){case NETEASE:t="wyy";break;case QQ:t="qq";break;case KUGOU:t="kugou";break;default:break;} List<MusicApiSource> o=new ArrayList<>(sources.size()); if(!TextUtils.isEmpty(t)){MusicApiSource m=sourceLookup.get(t);if(m!=null)o.add(m);} for(MusicApiSource s:sources)if(!o.contains(s))o.add(s); return o; }
    /**
     * A candidate is returned at once when it has a stream URL and its normalized title contains
     * the requested title. If an artist was requested, the candidate's artist must also contain
     * it. For "hello"/"adele", "Hello (Live)" by "Adele" matches. Otherwise the first candidate
     * with any stream URL is the fallback, or null if none has one.
     */
    private static MusicTrack findMatchingTrack(List<MusicTrack> c, String t, String a) { if(c.isEmpty())return null; String nt=normalizeName(t); String na=normalizeName(a); MusicTrack f=null; for(MusicTrack m:c){ if(f==null&&!TextUtils.isEmpty(m.streamUrl))f=m; String mt=normalizeName(m.title); String ma=normalizeName(m.artist); boolean ti=!TextUtils.isEmpty(mt)&&mt.contains(nt); boolean ar=TextUtils.isEmpty(na)||(!TextUtils.isEmpty(ma)&&ma.contains(na)); if(ti&&ar&&!TextUtils.isEmpty(m.streamUrl))return m; } return f; }
    /**
     * Lowercases with Locale.ROOT so the device language cannot change the casing, and maps
     * full-width parentheses to ASCII, so "Song（Live）" and "song(live)" compare equal. Empty input
     * gives null.
     */
    private static String normalizeName(String s) { if(TextUtils.isEmpty(s))return null; return s.toLowerCase(Locale.ROOT).replace("（","(").replace("）",")").trim(); }

    /**
     * Removes a leading byte order mark (U+FEFF) that is left after trimming; null becomes an
     * empty string so JSON parsing always gets a non-null body.
     */
    private static String sanitizeJsonBody(String b) { if(b==null)return ""; String s=b.trim(); return !s.isEmpty()&&s.charAt(0)=='\uFEFF'?s.substring(1):s; }
    /**
     * Combines the provider's display label and the playlist id in one formatted string resource.
     */
    private String buildFallbackPlaylistName(PlaylistProvider p, String id) { return getString(R.string.music_playlist_default_name, getString(p.labelRes), id); }

    /**
     * The id is what saveImportedPlaylists writes to "provider" and what loading matches against;
     * labelRes is only for display.
     */
    private enum PlaylistProvider { LOCAL(R.string.music_playlist_provider_local,"local"),NETEASE(R.string.music_playlist_provider_netease,"netease"),QQ(R.string.music_playlist_provider_qq,"qq"),KUGOU(R.string.music_playlist_provider_kugou,"kugou"); final int labelRes; final String id; PlaylistProvider(int l,String i){labelRes=l;id=i;} }
}

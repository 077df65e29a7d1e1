/*
 * Holds three title strings and four lists of Ad, Mv, Album and Music, each null until set.
 */
package cn.melvirio.dpw92.bean;

import java.util.List;

public class AlbumDataBean {
	public String titlemv;
	public String titlealbum;
	public String titlemusic;
	public List<Ad> adList;
	public List<Mv> mvList;
	public List<Album> albumList;
	public List<Music> musicList;
}

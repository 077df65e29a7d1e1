/*
 * Builds a home list with six fixed sections from one HomeDataBean: videos, then three grids of
 * Teacher items (courses, tutors and institutions), then MVs, then a list of songs. getView
 * inflates each section once and stores a ViewHolder in the row's tag, marked with that section's
 * position. Each section wires up, as its layout needs, an ad carousel, a nested grid or list
 * adapter and a "more" link. Item clicks start detail activities with an "id" extra. loadPic later
 * finds a section's root by view id and reloads its carousel and grid images through that tagged
 * holder, so it relies on getView having built that section first.
 */
package cn.melvirio.dpw92.adapter.rootviewadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.adapter.BaseGridAdapter;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.HomeDataBean;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Mv;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.widgt.NoScrollGridView;
import cn.melvirio.dpw92.widgt.NoScrollListView;
import cn.melvirio.dpw92.widgt.RollViewPager;

import java.util.List;



public class FirstViewAdapter extends RootBaseAdapter {

	/**
	 * Shared by every section in getView and by loadPic; each section reads its own lists and
	 * titles from it.
	 */
	HomeDataBean data;

	/**
	 * Used both to inflate section layouts and to start every detail activity from the click
	 * listeners.
	 */
	Context ctx;

	public FirstViewAdapter(Context ctx, HomeDataBean data) {
		this.data = data;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// The section count is fixed at six, whatever the lists in data hold; positions 0 to 5
		// each map to one case in getView.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer; sections carry no separate item object.
		return position;
	}

	public class ViewHolder {
		public View view;
		
		public RollViewPager vp;
		public LinearLayout ll_point;
		public TextView title;
		public TextView more;
		public NoScrollGridView gridView;
		public TextView adtitle;
		public RelativeLayout rl_teach;
		
		public HomeDataBean data;

		public int type;

		public NoScrollListView listView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position is its own view type, so a recycled row is only meant to match the same
		// section.
		return position;
	}

	@Override
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder vh = null;

		switch (position) {
		case 0:
			// A holder is rebuilt unless the recycled view was built for this exact position; for
			// example, a view tagged type 4 that arrives at position 0 fails the check and is
			// inflated again.
			if (convertView == null || ((ViewHolder) convertView.getTag()).type!=position) {
				vh = new ViewHolder();
				vh.data = data;
				convertView = View.inflate(ctx, R.layout.commen_item_vkmv, null);
				vh.view = convertView;
				// 图片item
				vh.vp = (RollViewPager) vh.view.findViewById(R.id.pager0);
				vh.ll_point = (LinearLayout) vh.view.findViewById(R.id.ll_point);
				vh.adtitle = (TextView) convertView
						.findViewById(R.id.tv_adtitle);
				// 中间 Gridview
				vh.gridView = (NoScrollGridView) vh.view
						.findViewById(R.id.gridview);
				// 更多
				vh.more = (TextView) vh.view.findViewById(R.id.tv_more);

				vh.title = (TextView) vh.view.findViewById(R.id.tv_title);

				// The carousel is filled only when adList1 is non-null, and it must then have at
				// least one entry because the caption comes from get(0).
				if (data.adList1 != null) {
					vh.adtitle.setText(data.adList1.get(0).title);

					vh.vp.initPointList(data.adList1.size(), vh.ll_point);

					vh.vp.setImageUrls(data.adList1);
					vh.vp.setAdapter(vh.adtitle);
				}
				// new pianzi视频
				BaseGridAdapter<Video> videoAdapter = new BaseGridAdapter<Video>(
						ctx, data.video, R.layout.grid_item_vk) {

					@Override
					public void setText(BaseGridAdapter<Video>.ViewHolder vh,
							Video t, int pos) {
						vh.title.setText(t.wuzhetag);
						vh.dancer.setText(t.title);
						MyBitmapUtils.display(vh.iv, t.pic);
						// Type 0 makes FirstViewOnclickListener open VKDetailActivity with the
						// video's id.
						vh.rootView.setOnClickListener(new FirstViewOnclickListener(
								t.id,0));
					}
				};
				vh.gridView.setAdapter(videoAdapter);
				vh.title.setText(data.titleVideo);
				setOnclickListener(vh.more, position);
				// type must be set before setTag so that the reuse check at the top of this case
				// can recognise the holder later.
				vh.type = position;
				
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			break;
		case 1:
		case 2:
		case 3:
			if (convertView == null || ((ViewHolder) convertView.getTag()).type!=position) {
				vh = new ViewHolder();
				vh.data = data;
				switch (position) {

				// Courses, tutors and institutions each use their own layout, but all three are
				// read through the same view ids below.
				case 1: // 课程
					convertView = View
							.inflate(ctx, R.layout.commen_item_train, null);
					vh.view = convertView;
					break;
				case 2: // 导师
					convertView = View.inflate(ctx, R.layout.commen_item_train2,
							null);
					vh.view = convertView;
					break;

				case 3: // 机构
					convertView = View.inflate(ctx, R.layout.commen_item_train3,
							null);
					vh.view = convertView;
					break;
				default:
					break;
				}
				// 图片item
				vh.vp = (RollViewPager) vh.view.findViewById(R.id.pager1);
				vh.ll_point = (LinearLayout) vh.view.findViewById(R.id.ll_point);
				vh.adtitle = (TextView) convertView
						.findViewById(R.id.tv_adtitle);
				// 中间 Gridview
				vh.gridView = (NoScrollGridView) vh.view
						.findViewById(R.id.gridview);
				// 更多
				vh.more = (TextView) vh.view.findViewById(R.id.tv_more);

				vh.title = (TextView) vh.view.findViewById(R.id.tv_train);

				vh.rl_teach = (RelativeLayout) vh.view.findViewById(R.id.rl_teach);
				
				// Only the course section shows the carousel, the rl_teach block and a "more"
				// link; for it adList2 must be non-null and non-empty. The tutor and institution
				// sections hide those views.
				if (position == 1) {
					vh.rl_teach.setVisibility(View.VISIBLE);
					vh.adtitle.setVisibility(View.VISIBLE);
					vh.vp.setVisibility(View.VISIBLE);
					vh.adtitle.setText(data.adList2.get(0).title);
					vh.vp.initPointList(data.adList2.size(), vh.ll_point);
					vh.vp.setImageUrls(data.adList2);
					vh.vp.setAdapter(vh.adtitle);
					setOnclickListener(vh.more, position);
				}else {
					vh.rl_teach.setVisibility(View.GONE);
					vh.adtitle.setVisibility(View.GONE);
					vh.vp.setVisibility(View.GONE);
				}

				// All three sections share TeacherAdapter; the section position passed in controls
				// how each cell's title and city are laid out.
				BaseGridAdapter<Teacher> teacherAdapter = null;

				switch (position) {
				case 1:
					teacherAdapter = new TeacherAdapter(ctx, data.kecheng,
							R.layout.grid_item_train,position);
					break;
				case 2:
					teacherAdapter = new TeacherAdapter(ctx, data.teacher,
							R.layout.grid_item_train,position);
					break;

				case 3:
					teacherAdapter = new TeacherAdapter(ctx, data.jigou,
							R.layout.grid_item_train,position);
					break;
				default:
					break;
				}

				vh.gridView.setAdapter(teacherAdapter);
				// The three sections all take their heading from titleTeach.
				vh.title.setText(data.titleTeach);
				vh.type = position;
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			break;

		case 4:
			if (convertView == null || ((ViewHolder) convertView.getTag()).type!=position) {
				// Unlike cases 0 to 3, vh.data is left unset here.
				vh = new ViewHolder();
				convertView = View
						.inflate(ctx, R.layout.commen_item_music, null);
				vh.view = convertView;
				// 图片item
				vh.vp = (RollViewPager) vh.view.findViewById(R.id.pager2);
				vh.ll_point = (LinearLayout) vh.view.findViewById(R.id.ll_point);
				vh.adtitle = (TextView) convertView
						.findViewById(R.id.tv_adtitle);
				// 中间 Gridview
				vh.gridView = (NoScrollGridView) vh.view
						.findViewById(R.id.gridview);
				// 更多
				vh.more = (TextView) vh.view.findViewById(R.id.tv_more);

				vh.title = (TextView) vh.view.findViewById(R.id.tv_title);

				// As with adList1, the carousel is skipped when adList3 is null, and a non-null
				// list needs at least one entry for get(0).
				if (data.adList3 != null) {

					vh.adtitle.setText(data.adList3.get(0).title);

					vh.vp.initPointList(data.adList3.size(), vh.ll_point);

					vh.vp.setImageUrls(data.adList3);
					vh.vp.setAdapter(vh.adtitle);

				}
				// MV cells reuse the video cell layout, with the artist in the title and the MV
				// title in the dancer view.
				BaseGridAdapter<Mv> mvAdapter = new BaseGridAdapter<Mv>(ctx,
						data.mv, R.layout.grid_item_vk) {

					@Override
					public void setText(BaseGridAdapter<Mv>.ViewHolder vh,
							final Mv t, int position) {
						vh.title.setText(t.artistname);
						vh.dancer.setText(t.title);
						MyBitmapUtils.display(vh.iv, t.pic);
						vh.rootView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The outer adapter's ctx is named explicitly because the
								// anonymous grid adapter sits between this listener and
								// FirstViewAdapter.
								FirstViewAdapter.this.ctx.startActivity(new Intent(FirstViewAdapter.this.ctx,
										MVDetailActivity.class)
										.putExtra("id", t.id));
							}
						});
					}
				};
				vh.gridView.setAdapter(mvAdapter);
				setOnclickListener(vh.more, position);
				vh.type = position;
				vh.title.setText(data.titleMusci);
				System.out.println("data.titleMusci:::" + data.titleMusci);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			break;
		case 5:
			if (convertView == null || ((ViewHolder) convertView.getTag()).type!=position) {
				vh = new ViewHolder();
				convertView = View.inflate(ctx,
						R.layout.list_item_singlesong, null);
				vh.view = convertView;

				vh.listView = (NoScrollListView) vh.view.findViewById(R.id.listView);

				// 更多
				vh.more = (TextView) vh.view.findViewById(R.id.tv_more);

				vh.title = (TextView) vh.view.findViewById(R.id.tv_title_name);

				// The songs appear in a non-scrolling list rather than a grid, and this section
				// has no carousel.
				ListAdapter musicAdapter = new ListBaseAdapter<Music>(
						ctx, data.music) {

					@Override
					public void initItemView(
							ListBaseAdapter<Music>.ViewHolder vh,
							View convertView) {
						vh.content = (TextView) convertView
								.findViewById(R.id.tv_song);
						vh.status = (TextView) convertView
								.findViewById(R.id.tv_mv);
						vh.status2 = (TextView) convertView
								.findViewById(R.id.tv_wm);
					}

					@Override
					public void initItemData(
							ListBaseAdapter<Music>.ViewHolder vh,
							int position) {
						// datas, inherited from ListBaseAdapter, supplies the Music for this row;
						// the final copy lets the click listeners below capture it.
						final Music music = datas.get(position);
						vh.content.setText(music.title);
						
						
						vh.rootView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx,SingleSongActivity.class)
								.putExtra("id", music.id));
							}
						});
						// A null, empty or "0" vid means no video link, so the label is greyed to
						// rgb(204,204,204) and this call attaches no listener. Any other vid gets
						// rgb(81,81,81) and opens VKDetailActivity.
						if (TextUtils.isEmpty(music.vid) || "0".equals(music.vid)) {
							vh.status2.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
						} else {
							vh.status2.setTextColor(Color.rgb(0x51, 0x51, 0x51));
							vh.status2
									.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ctx.startActivity(new Intent(ctx,
													VKDetailActivity.class)
													.putExtra("id", music.vid));
										}
									});
						}
						// The same rule applies to mid: a usable value gets the darker colour and
						// a click opens MVDetailActivity with that id.
						if (TextUtils.isEmpty(music.mid) || "0".equals(music.mid)) {
							vh.status.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
						} else {
							vh.status.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ctx.startActivity(new Intent(ctx,
											MVDetailActivity.class)
											.putExtra("id", music.mid));
								}
							});
							vh.status.setTextColor(Color.rgb(0x51, 0x51, 0x51));
						}
					}

					@Override
					public View getItemView() {
						return View.inflate(ctx, R.layout.item_list, null);
					}
				};

				vh.listView.setAdapter(musicAdapter);
				setOnclickListener(vh.more, position);
				System.out.println("data.titleSong:::" + data.titleSong);
				vh.title.setText(data.titleSong);
				vh.type = position;
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			break;
		}
		// vh.view is the root that was inflated, or taken from the reused holder's tag, for this
		// position.
		return vh.view;

	}

	/**
	 * Grid adapter for the three Teacher sections; position records which section created it, not
	 * the cell index.
	 */
	class TeacherAdapter extends BaseGridAdapter<Teacher> {

		public int position;

		public TeacherAdapter(Context context, List<Teacher> datas, int id,int position) {
			super(context, datas, id);
			this.position = position;
		}

		@Override
		public void setText(BaseGridAdapter<Teacher>.ViewHolder vh,
				final Teacher t, int pos) {

			MyBitmapUtils.display(vh.iv, t.pic);
			vh.dancer.setText(t.city);
			vh.title.setText(t.title);
			// Courses (1) and institutions (3) get a fixed two-line title with the city hidden,
			// while tutors (2) get one line plus the city.
			switch (position) {
			case 1:
				vh.title.setLines(2);
				vh.title.setMaxLines(2);
				vh.dancer.setVisibility(View.GONE);
				break;
			case 2:
				vh.title.setLines(1);
				vh.title.setMaxLines(1);
				vh.dancer.setVisibility(View.VISIBLE);
				break;
			case 3:
				vh.title.setLines(2);
				vh.title.setMaxLines(2);
				vh.dancer.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
			vh.rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes both the item's id and its type, so TeachingDetailActivity receives
					// the same extras from all three sections.
					FirstViewAdapter.this.ctx.startActivity(new Intent(FirstViewAdapter.this.ctx, TeachingDetailActivity.class)
					.putExtra("id", t.id).putExtra("type", t.type));
				}
			});
		}
	}

	/**
	 * Click handler that carries an id and a type code; getView creates it only with type 0 for
	 * video cells.
	 */
	public class FirstViewOnclickListener implements View.OnClickListener {
		private String id;
		private int type;

		public FirstViewOnclickListener(String id,int type) {
			super();
			this.id = id;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Only type 0 is handled; any other type makes the click do nothing.
			switch (type) {
			case 0:
				ctx.startActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id",
						id));
				break;

		
			}

		}

	}

	/**
	 * 监听加载图片viewpager的方法
	 * 
	 * @param view
	 * @param start_index
	 */
	public void loadPic(AbsListView view, int start_index) {

		// start_index picks the section, matching the positions in getView. Each case finds that
		// section's root by view id and casts its tag to ViewHolder, so the id must belong to the
		// root that getView tagged.
		switch (start_index) {
		case 0:
			View itemRoot = view.findViewById(R.id.ll_root1);
			ViewHolder vh = (ViewHolder) itemRoot.getTag();
			
			if (data.adList1 != null) {
				vh.adtitle.setText(data.adList1.get(0).title);
				vh.vp.setImageUrls(data.adList1);
				vh.vp.setAdapter(vh.adtitle);
			}
			// Each grid cell image is found by its Integer tag, so cells must carry their index as
			// the tag. For example, a count of 4 looks up tags 0 to 3 and passes pics video.get(0)
			// to video.get(3) to setPic.
			int count = vh.gridView.getCount();
			for (int i = 0; i < count; i++) {
				BaseGridAdapter<Video> adapterVideo = (BaseGridAdapter<Video>) vh.gridView
						.getAdapter();
				ImageView itemgridview = (ImageView) vh.gridView
						.findViewWithTag(i);
				// Reads videos through vh.data, which getView set to the same data for this
				// section.
				adapterVideo.setPic(itemgridview, vh.data.video.get(i).pic, i);
			}
			break;
		case 1:
			View itemRoot2 = view.findViewById(R.id.ll_kecheng);
			ViewHolder vh2 = (ViewHolder) itemRoot2.getTag();
			
			if (data.adList2 != null) {
				vh2.adtitle.setText(data.adList2.get(0).title);
				vh2.vp.setImageUrls(data.adList2);
				vh2.vp.setAdapter(vh2.adtitle);
			}
			count = vh2.gridView.getCount();
			for (int i = 0; i < count; i++) {
				BaseGridAdapter<Teacher> gridAdapter = (BaseGridAdapter<Teacher>) vh2.gridView
						.getAdapter();
				ImageView itemgridview = (ImageView) vh2.gridView
						.findViewWithTag(i);
				gridAdapter.setPic(itemgridview, data.kecheng.get(i).pic, i);
			}
			break;
		case 2:
			// The tutor and institution sections have no visible carousel, so cases 2 and 3 only
			// reload grid images.
			View itemRoot3 = view.findViewById(R.id.ll_daoshi);
			ViewHolder vh3 = (ViewHolder) itemRoot3.getTag();
			count = vh3.gridView.getCount();
			for (int i = 0; i < count; i++) {
				BaseGridAdapter<Teacher> gridAdapter = (BaseGridAdapter<Teacher>) vh3.gridView
						.getAdapter();
				ImageView itemgridview = (ImageView) vh3.gridView
						.findViewWithTag(i);
				gridAdapter
						.setPic(itemgridview, data.teacher.get(i).pic, i);
			}
			break;
		case 3:
			View itemRoot4 = view.findViewById(R.id.ll_jigou);
			ViewHolder vh4 = (ViewHolder) itemRoot4.getTag();
			count = vh4.gridView.getCount();
			for (int i = 0; i < count; i++) {
				BaseGridAdapter<Teacher> gridAdapter = (BaseGridAdapter<Teacher>) vh4.gridView
						.getAdapter();
				ImageView itemgridview = (ImageView) vh4.gridView
						.findViewWithTag(i);
				gridAdapter.setPic(itemgridview, data.jigou.get(i).pic, i);
			}
			break;
		case 4:
			View itemRoot5 = view.findViewById(R.id.ll_music);
			// getView never sets vh.data for this section, so the MV list is read from data
			// directly.
			ViewHolder vh5 = (ViewHolder) itemRoot5.getTag();
			if (data.adList3 != null) {
				vh5.adtitle.setText(data.adList3.get(0).title);
				vh5.vp.setImageUrls(data.adList3);
				vh5.vp.setAdapter(vh5.adtitle);
			}
			count = vh5.gridView.getCount();
			for (int i = 0; i < count; i++) {
				BaseGridAdapter<Mv> gridAdapter = (BaseGridAdapter<Mv>) vh5.gridView
						.getAdapter();
				ImageView itemgridview = (ImageView) vh5.gridView
						.findViewWithTag(i);
				gridAdapter.setPic(itemgridview, data.mv.get(i).pic, i);
			}
			break;
		case 5:
			// The song list has no images to reload.
			break;
		}

	}

	/**
	 * viewholder中的更多控件，跳转到相应的fragment
	 * 
	 * @param tv
	 * @param type
	 */
	private void setOnclickListener(TextView tv, final int type) {
		// Maps a section position to the FunctionView page constant passed to switchView. Courses go to
		// TRAIN, videos to VK, and both MV and single songs go to MUSIC. Any other position does nothing.
		// BaseApplication.firstFragment must be set before the click.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inner switch keys on the position captured when the listener was attached,
				// not on the clicked view.
				switch (type) {
				case 0:
					// 更多-舞者vk
					BaseApplication.firstFragment
							.switchView(BaseApplication.firstFragment.VK);
					break;
				case 1:
					// 更多 - 培训
					BaseApplication.firstFragment
							.switchView(BaseApplication.firstFragment.TRAIN);
					break;
				case 4:
					// 更多 - music
					BaseApplication.firstFragment
							.switchView(BaseApplication.firstFragment.MUSIC);
					break;
				case 5:
					// 更多 - 单曲
					BaseApplication.firstFragment
							.switchView(BaseApplication.firstFragment.MUSIC);
					break;
				}
			}
		});
	}

}

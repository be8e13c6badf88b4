package com.brisavo.bibleandnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * BookListActivity_.java
 * 
 * 성경 목록 및 장, 절을 선택할 수 있는 액티비티
 * 
 * @see 성경의 권과 장, 그리고 절을 선택할 수 있는 액티비티<br/>
 *  각 네비게이션에 따라 보여지는 페이지가 다름<br/>
 *  -장 단위까지만 선택한다면 전체 3페이지 중 1,2페이지만 선택<br/>
 *  -절 단위까지 선택한다면 전체 3페이지 중 1,2,3페이지 선택<br/>
 *  단, 권 선택 -> 장 선택만으로 끝난다면, 선택된 장과 함께 최대 장수를 리턴<br/>
 *  <br/>
 */
public class BookListActivity_ extends Activity{
    /**
     * 전체 페이지 크기..
     */
    private static final int TOTAL_PAGE=3;
    /**
     * 권 선택 페이지를 의미한다..
     */
    private static final int BOOK_SELECTION=0;
    /**
     * 장 선택 페이지를 의미한다..
     */
    private static final int CHAPTER_SELECTION=1;
    /**
     * 절 선택 페이지를 의미한다..
     */
    private static final int VERSE_SELECTION=2;
    /**
     * 장 목록을 의미한다..
     */
    private static final int CHAPTER_PAGE=1;
    /**
     * 절 목록을 의미한다..
     */
    private static final int VERSE_PAGE=2;
    
    /**
     * 성경제목 배열
     */
    String[] bookTitle=null;
    /**
     * 데이터베이스
     */
    SQLiteDatabase myDataBase;
    /**
     * SQL 커서(데이터 담당)
     */
    Cursor sqlCursor;
    /**
     * 권, 장, 절 목록
     */
    private ViewPager mPager;
    /**
     * 선택된 책
     */
    int book=1;
    /**
     * 선택된 장
     */
    int chapter=1;
    /**
     * 해당 책의 최대장수
     */
    int totalChapter=50;
    /**
     * 해당 장의 최대절수
     */
    int totalVerse=31;
    /**
     * 최초 선택 페이지 여부
     */
    boolean isBookSelection=true;
    /**
     * 선택된 절
     */
    int verse=1;
    /**
     * 현재 성경파일
     */
    String currentBibleFile="개역한글판";
    /**
     * 기본경로
     */
    String defaultPath=Environment.getExternalStorageDirectory()+"/BibleandNote/";
    /**
     * 네이게이션 단위
     */
    String navigationScope="verse";
    /**
     * 데이터베이스 상태
     */
    boolean stateDataBase=false;
    /**
     * 액티비티 자신
     */
    BookListActivity_ Main=this;
    /**
     * 권 목록 데이터
     */
    private ArrayList<String> myBookListData;
    /**
     * 장 목록 데이터
     */
    private ArrayList<Integer> myChapterListData;
    /**
     * 절 목록 데이터
     */
    private ArrayList<Integer> myVerseListData;
    
    /**
     * 권 목록 어댑터
     */
    private ArrayAdapter<String> myBookListAdapter;
    /**
     * 장 목록 어댑터
     */
    private ArrayAdapter<Integer> myChapterListAdapter;
    /**
     * 절 목록 어댑터
     */
    private ArrayAdapter<Integer> myVerseListAdapter; 
    
    /**
     * 권 목록 뷰
     */
    private ListView myBookListView;
    /**
     * 장 목록 뷰
     */
    private GridView myChapterListView;
    /**
     * 절 목록 뷰
     */
    private GridView myVerseListView;
    
    /**
     * onCreate 함수<br/>
     * 설정과 인자를 읽고 목록 데이터와 어댑터를 만든다<br/>
     * 그리고 페이져와 어댑터를 연결해준다..<br/>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist_layout);
        
        //성경제목을 배열에 저장..
        bookTitle=getResources().getStringArray(R.array.BookListArray);
        
        //SharedPreferences적용
        SharedPreferences mySetting=PreferenceManager.getDefaultSharedPreferences(Main);
        // Stored preferences override the field defaults. A missing key keeps the default.
        currentBibleFile=mySetting.getString("currentBibleFile", currentBibleFile);
        defaultPath=mySetting.getString("defaultPath", defaultPath);
        navigationScope=mySetting.getString("navigationScope", navigationScope);
        
        //Intent로 넘어온 인자 처리
        book=getIntent().getIntExtra("book", book);
        chapter=getIntent().getIntExtra("chapter", chapter);
        // When the activity opens on the chapter page, the chapter grid is built from this extra
        // (default 50) and no database query runs.
        totalChapter=getIntent().getIntExtra("totalChapter", totalChapter);
        totalVerse=getIntent().getIntExtra("totalVerse", totalVerse);        
        isBookSelection=getIntent().getBooleanExtra("isBookSelection", isBookSelection);
        
        //리스트 중 권 목록(1개)
        myBookListData = new ArrayList<String>();
        myBookListAdapter = new ArrayAdapter<String>(Main, R.layout.listview_layout, myBookListData);
        
        //리스트 중 장 목록 
        myChapterListData = new ArrayList<Integer>();
        myChapterListAdapter = new ArrayAdapter<Integer>(Main, R.layout.gridview_layout, myChapterListData);
        
        //리스트 중 절 목록
        myVerseListData = new ArrayList<Integer>();
        myVerseListAdapter = new ArrayAdapter<Integer>(Main, R.layout.gridview_layout, myVerseListData);
        
        //ViewPager셋업 
        mPager = (ViewPager)findViewById(R.id.pager);
        // The pager adapter is set only after the three lists and adapters exist, because
        // instantiateItem binds to them and may run as soon as the adapter is attached.
        mPager.setAdapter(new myPagerAdapter(Main));
        
        //맨 처음은 어디냐
        if(isBookSelection){
            //권 선택 페이지로
            mPager.setCurrentItem(BOOK_SELECTION);
        }
        else{
            //장 선택 페이지로
            mPager.setCurrentItem(CHAPTER_PAGE);
        }
    }
    
    /**
     * openDatabase 함수<br/>
     * 해당 데이터 베이스를 오픈한다.<br/>
     * @param  myFileName 읽고 싶은 성경파일이름
     */
    private void openDatabase(String myFileName){
        //데이터베이스가 열려있지 않다면..
        if(!stateDataBase){
            //데이터베이스 오픈 절대 경로
            String myDataPath = defaultPath + myFileName;
            // defaultPath is joined directly to the file name, so a path taken from preferences
            // must end with a separator.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                try{
                    // Only NO_LOCALIZED_COLLATORS is passed, so the file is opened read-write and
                    // is never created. A missing file throws and is handled below.
                    myDataBase = SQLiteDatabase.openDatabase(myDataPath,null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    // The flag is set only after a successful open, so openDatabase does nothing
                    // while a handle is already open. On failure, finish() only schedules closing.
                    // The caller keeps running, and an exception from its query is caught by its
                    // own catch.
                    stateDataBase=true;
                }catch(Exception e){
                    //데이터베이스를 열지 못했을 경우..
                    Toast.makeText(Main,getResources().getString(R.string.message02),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            else{
                //SD카드가 장착되어 있지 않을 경우..
                Toast.makeText(Main,getResources().getString(R.string.message01),Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    
    /**
     * closeDatabase 함수<br/>
     * 해당 데이터 베이스를 종료한다.<br/>
     */
    private void closeDatabase(){
        //데이터베이스가 열려있다면..
        if(stateDataBase){
            try{
                //데이터베이스를 닫자.
                myDataBase.close();
                // The flag is cleared only when close succeeds. If close throws, the flag stays
                // true and the next openDatabase reuses the same handle.
                stateDataBase=false;
            }
            catch(Exception e){
                //데이터베이스를 닫다가 오류가..
                Toast.makeText(Main, getResources().getString(R.string.message03),Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * countTotalChapter 함수<br/>
     * 현재 선택된 권에서 최대 장 개수를 카운팅한다.<br/>
     */
    private void countTotalChapter(){
        Cursor sqlCursor = null;
        try{
            //첫번째로 데이터 베이스 오픈
            openDatabase(currentBibleFile);
            //해당 책에서 장의 최대 개수를 쿼리
            sqlCursor = myDataBase.rawQuery("select max(chapter) as Total from bible where book="+book, null);
            // An aggregate max() query returns exactly one row even when no verse matches the
            // book, so moveToNext lands on that row. A total of zero or less leaves the list below
            // empty.
            sqlCursor.moveToNext();
            //최대 장을 총장에 대입
            totalChapter=sqlCursor.getInt(0);
            //커서 닫고
            sqlCursor.close();
            //데이터 베이스 클로즈
            closeDatabase();
        }
        catch(Exception e){
            //데이터베이스를 열지 못했을 경우..
            if(sqlCursor!=null) sqlCursor.close();
            closeDatabase();
            Toast.makeText(Main,getResources().getString(R.string.message02),Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * countTotalVerse 함수<br/>
     * 현재 선택된 장에서 최대 절 개수를 카운팅한다.<br/>
     */
    private void countTotalVerse(){
        Cursor sqlCursor = null;
        try{
            //첫번째로 데이터 베이스 오픈
            openDatabase(currentBibleFile);
            //해당 장에서 절의 최대 개수를 쿼리
            sqlCursor = myDataBase.rawQuery("select max(verse) as Total from bible where book="+book+" and chapter="+chapter, null);
            sqlCursor.moveToNext();
            //최대 절을 총절에 대입
            totalVerse=sqlCursor.getInt(0);
            //커서 닫고
            sqlCursor.close();
            //데이터 베이스 클로즈
            closeDatabase();
        }
        catch(Exception e){
            //데이터베이스를 열지 못했을 경우..
            if(sqlCursor!=null) sqlCursor.close();
            closeDatabase();
            Toast.makeText(Main,getResources().getString(R.string.message02),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * myPagerAdapter 클래스<br/>
     * page 인플레이션을 담당하는 클래스, 점3개짤 담당<br/>
     */
    private class myPagerAdapter extends PagerAdapter{
        /**
         * 페이지 인플레이터<br/>
         */
        private LayoutInflater mInflater;

        /**
         * 생성자<br/>
         * @param context 컨택스트
         */
        public myPagerAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        /**
         * getCount 함수<br/>
         * 페이지의 종류를 리턴받아서..<br/>
         * @return 페이지 종류
         */
        @Override
        public int getCount() {
            // The page count stays at 3 whatever navigationScope is.
            return TOTAL_PAGE;
        }

        /**
         * instantiateItem 함수<br/>
         * View를 리턴해주는데, View에 필요한 데이터를 삽입한다.<br/>
         * @param myPager pager객체
         * @param currentPosition 현재 페이지
         * @return 각 페이지 view
         */
        @Override
        public Object instantiateItem(View myPager, int currentPosition) {
            // Each time a page is instantiated, its list is refilled from the current totals and
            // its click listener is set again.
            View pagerView=null;
            
            //페이지 단위로 루프를 돈다..
            switch(currentPosition){
            //권 페이지일 경우..
            case BOOK_SELECTION:
                //페이지를 권으로 셋팅
                pagerView = mInflater.inflate(R.layout.pager_book, null);
                
                //리스트 셋업(Book)
                myBookListView = (ListView)pagerView.findViewById(R.id.bookListView);
                myBookListView.setAdapter(myBookListAdapter);
                myBookListView.setDivider(null);
                myBookListView.setVerticalScrollBarEnabled(false);
                myBookListView.setHorizontalScrollBarEnabled(false);
                
                //배열에서 데이터를 가져와 삽입..
                myBookListData.clear();
                // The bound is fixed at 66, so BookListArray must hold at least 66 titles. Each
                // title gets a leading full-width space for indentation in the list.
                for(int i=0;i<66;i++){
                    myBookListData.add("　"+bookTitle[i]);
                }
                myBookListAdapter.notifyDataSetChanged();
                // book is 1-based and list positions are 0-based, so book 1 selects row 0.
                myBookListView.setSelection(book-1);
                
                //리스트 클릭시 이벤트 설정
                myBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        //권을 선택하였으니 최대 장숫자도 구해주는 로직
                        book=position+1;
                        // Order matters here. countTotalChapter must run before the chapter list
                        // is rebuilt, because the loop is bounded by totalChapter. chapter is
                        // reset to 1 before countTotalVerse, because that query filters on
                        // chapter. If a query fails, the old total is kept and the list is rebuilt
                        // from it.
                        countTotalChapter();
                        myChapterListData.clear();
                        for(int i=0;i<totalChapter;i++){
                            myChapterListData.add(i+1);
                        }
                        myChapterListAdapter.notifyDataSetChanged();
                        
                        //권을 선택하였으니 첫장 1로 셋업
                        chapter=1;
                        //최대절수도 미리 구해주자..
                        countTotalVerse();
                        myVerseListData.clear();
                        for(int i=0;i<totalVerse;i++){
                            myVerseListData.add(i+1);
                        }
                        myVerseListAdapter.notifyDataSetChanged();
                        
                        //장페이지로 이동하자..
                        mPager.setCurrentItem(CHAPTER_PAGE,true);
                    }
                });
                
                //구약 버튼 선택시
                pagerView.findViewById(R.id.oldTestament).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myBookListView.setSelection(0);
                    }
                });
                
                //신약 버튼 선택시
                pagerView.findViewById(R.id.newTestament).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index 39 is the first entry after the 39 Old Testament books, so this
                        // scrolls to the start of the New Testament.
                        myBookListView.setSelection(39);
                    }
                });
                
                break;
            //장페이지일 경우..
            case CHAPTER_PAGE:
                //페이지를 장으로 셋팅
                pagerView = mInflater.inflate(R.layout.pager_chapter, null);
                
                //리스트 셋업(chapter)
                myChapterListView = (GridView)pagerView.findViewById(R.id.chapterListView);
                myChapterListView.setAdapter(myChapterListAdapter);
                myChapterListView.setVerticalScrollBarEnabled(false);
                myChapterListView.setHorizontalScrollBarEnabled(false);
                
                //최대장수의 데이터를 가져와 삽입..
                myChapterListData.clear();
                // This rebuild uses whatever totalChapter holds at the time. That is either the
                // intent extra or the last query result.
                for(int i=0;i<totalChapter;i++){
                    myChapterListData.add(i+1);
                }
                myChapterListAdapter.notifyDataSetChanged();
                
                //리스트 클릭시 이벤트 설정
                myChapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        //장을 선택하였으니 장에 해당하는 숫자도 구해주는 로직
                        chapter=position+1;
                        
                        //절단위까지 선택하도록 되어 있으면..
                        if(navigationScope.equals("verse")){
                            //최대절수도 미리 구해주자..
                            countTotalVerse();
                            // The verse page may already be instantiated next to the chapter page,
                            // so its data is refreshed here rather than left to instantiateItem.
                            myVerseListData.clear();
                            for(int i=0;i<totalVerse;i++){
                                myVerseListData.add(i+1);
                            }
                            myVerseListAdapter.notifyDataSetChanged();
                            //절페이지로 이동하자..
                            mPager.setCurrentItem(VERSE_PAGE,true);
                        }
                        //장까지만
                        else{
                            // When selection ends at the chapter, verse 1 is returned.
                            verse=1;
                            // The incoming intent is reused as the result. Extras not overwritten
                            // here, such as totalVerse and isBookSelection, are returned as they
                            // came in.
                            Intent intent = getIntent();
                            intent.putExtra("book", book);
                            intent.putExtra("chapter", chapter);
                            intent.putExtra("totalChapter", totalChapter);
                            intent.putExtra("verse",  verse);
                            setResult (RESULT_OK,intent);
                            finish();
                        }
                    }
                });
                
                break;
            //절페이지일 경우..
            case VERSE_PAGE:
                //페이지를 절로 셋팅
                pagerView = mInflater.inflate(R.layout.pager_verse, null);
                
                //리스트 셋업(Verse)
                myVerseListView = (GridView)pagerView.findViewById(R.id.verseListView);
                myVerseListView.setAdapter(myVerseListAdapter);
                myVerseListView.setVerticalScrollBarEnabled(false);
                myVerseListView.setHorizontalScrollBarEnabled(false);
                
                //최대절수의 데이터를 가져와 삽입..
                myVerseListData.clear();
                for(int i=0;i<totalVerse;i++){
                    myVerseListData.add(i+1);
                }
                myVerseListAdapter.notifyDataSetChanged();
                
              //리스트 클릭시 이벤트 설정
                myVerseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        //최종 선택된 절
                        verse=position+1;
                        
                        // The result carries the original extras, with book, chapter, totalChapter
                        // and verse overwritten.
                        Intent intent = getIntent();
                        intent.putExtra("book", book);
                        intent.putExtra("chapter", chapter);
                        intent.putExtra("totalChapter", totalChapter);
                        intent.putExtra("verse",  verse);
                        setResult (RESULT_OK,intent);            
                        finish();
                    }
                });
                
                break;
            }

            ((ViewPager) myPager).addView(pagerView, 0);
            return pagerView;
        }

        /**
         * destroyItem 함수<br/>
         * View를 파괴한다.<br/>
         * @param myPager pager객체
         * @param position 현재 페이지
         * @param view 해당 페이지 view
         */
        @Override
        public void destroyItem(View myPager, int position, Object view) {
            ((ViewPager) myPager).removeView((View)view);
        }

        /**
         * isViewFromObject 함수<br/>
         * View와 객체가 같은 페이지인지 확인한다.<br/>
         * @param view 해당 페이지 view
         * @param obj 해당 페이지 obj
         * @return 같은 페이지 여부
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override public void finishUpdate(View arg0) {}
        @Override public void restoreState(Parcelable arg0, ClassLoader arg1) {}
        /**
         * Returning null means the pager saves no adapter state, so the displayed pages are
         * rebuilt from the fields on recreation.
         */
        @Override public Parcelable saveState() { return null; }
        @Override public void startUpdate(View arg0) {}
    }
}

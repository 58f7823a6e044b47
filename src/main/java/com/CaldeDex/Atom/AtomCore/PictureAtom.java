/*
 * Backs a picture field whose value is a string "remote$local$size", for example
 * "photos/T.png$crop.png$5120", and which keeps a local path or URL in m_ImageFilePath. New image
 * bytes come from a file or URI (setImageFile) or from a crop or resize (raw_ImageAction through
 * setImageData). Those bytes wait in m_SaveData until saveEnding uploads them under the remote
 * part of the value. Script calls enter through setProperty, getProperty and action, which turn
 * small indices into property codes and dispatch them to the image, GDI, window or atom handlers.
 * Any setValue or value conversion clears m_SaveData, so code that stores bytes assigns them again
 * after setting the value.
 */
package com.CaldeDex.Atom.AtomCore;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.FileServiceManager;
import com.CaldeDex.AppComponent.HttpManager;
import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomAttrib.PictureAttrib;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Atom.AtomView.PictureofAtom;
import com.CaldeDex.Define.PQSerializeException;
import com.CaldeDex.ModelDoc.JobInformation;
import com.CaldeDex.Script.server.CImageServer;
import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.extra.Information;
import com.bralador.pqcore.library.BitmapLib;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class PictureAtom extends Touch
{
	/**
	 * Local file path, HTTP URL or "remote$local$size" string; getProperty returns it in place of
	 * the value only when it starts with "http" in any case.
	 */
	private String	m_ImageFilePath	= "";
	/**
	 * Image bytes not yet uploaded or saved; both getImageData and getSaveData return this array.
	 */
	private byte[] m_SaveData = null;
	
	public PictureAtom()
	{
		
	}
	
	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException
	{
		super.serialize(ar);
	}

	@Override
	public AtomBase createAtomBase(Context context, LifecycleOwner lifecycleOwner, ViewGroup pParent) 
	{
		// The view is added and created only when an attribute exists; without one it is returned
		// detached and uncreated.
		AtomBase pWnd = new PictureofAtom(context, lifecycleOwner, this);
		
		Attrib pAttrib = getAttrib();

		if(pAttrib != null) 
		{
			// The tag carries the attribute's proper variable so the view can be matched back to
			// this atom.
			pWnd.setTag(pAttrib.getProperVar());

			// 천화면으로 표시를 하고,
			pParent.addView(pWnd);
			
			// 천화면 표시가 일어나,
			// pWnd 은 view 의 sizee 가 결정이 된다
			pWnd.createWindow();
		}
		
		return pWnd;
	}

	@Override
	public void initDefaultValue()
	{
		super.initDefaultValue();
		// Turns on the value-changed event for picture atoms after the parent defaults are set.
		this.m_IsEnableValueChangedEvent	= true;
	}
	
	@Override
	public Object setConvertAtomValue(Object oValue)
	{
		
		if(null == oValue) return oValue;
		
		String strValue			= oValue.toString();
		// A value with exactly three "$"-separated parts is taken as remote path, local name and
		// size.
		String[] arrayOfRemoteLocalSize	= strValue.split("\\$");
		
		if(3 == arrayOfRemoteLocalSize.length) {
			
			// The local path is replaced only when it doesn't already end with the local name; for
			// example "/sdcard/DCIM/a.jpg" is kept for "photos/T.jpg$a.jpg$100".
			if(!m_ImageFilePath.endsWith(arrayOfRemoteLocalSize[1]))
				m_ImageFilePath = arrayOfRemoteLocalSize[1];
		}
		
		if(oValue.toString().isEmpty()) m_ImageFilePath = "";
		
		// Any new value drops pending bytes, which is why setImageData and setImageFile store them
		// again after setting the value.
		m_SaveData = null;
		
		return super.setConvertAtomValue(oValue);
	}
	
	@Override
	public void executeAtom()
	{
		// With no Information nothing opens; an empty value opens the picker popup, and a filled
		// one opens a preview or, unless read-only, the image view.
		final Information pInformation	= getInformation();
		PictureAttrib pPictureAttrib	= TypeX.convert(PictureAttrib.class, getAttrib());
		
		if(pInformation != null) 
		{
			if(!StringLib.isEmpty(getValue())) 
			{
				if(pPictureAttrib.isPreview())  
					pInformation.openPreview(PictureAtom.this);	
				else 
				{
					if(!pPictureAttrib.getReadOnly()) 
					{
						pInformation.openImageView(PictureAtom.this);
					}
				}
			}
			else 
			{
				if(!pPictureAttrib.getReadOnly()) 
					pInformation.openImagePopup(PictureAtom.this);	
			}
		}
	}

	// * Property
	@Override
    public int setProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult)
    {
        // Indices 0 to 5 are renamed to property codes and fall into the second switch, while 6 to
        // 9 and 11 dispatch directly; index 10 matches neither switch and gets 3.
        switch(dwPropertyCode)
        {
        case 0:		    dwPropertyCode	= 203;		break;
        case 1:		    dwPropertyCode	= 286;		break;
        case 2:		    dwPropertyCode	= 287;		break;
        case 3:		    dwPropertyCode	= 253;		break;
        case 4:		    dwPropertyCode	= 263;		break;
        case 5:		    dwPropertyCode	= 288;		break;
        case 6: return set_AtomProperty(300, pAryParam, pResult);
        case 7: return set_AtomProperty(301, pAryParam, pResult);
        case 8: return set_ImageProperty(851, pAryParam, pResult);
        case 9: return set_ImageProperty(549, pAryParam, pResult);
        case 11: return set_ImageProperty(724, pAryParam, pResult);
        }
       	
		switch(dwPropertyCode)
		{
		// 값을 가짖고 있는 컨트롤의 공통 속성
		case 203:
			// The path is copied from pResult before set_AtomValue runs, and a change event is
			// forced even when the value is unchanged.
			setNeedValueChangeAnyway(true);
			m_ImageFilePath	= pResult.getValue().toString();
			return set_AtomValue(dwPropertyCode, pAryParam, pResult);
			
		case 253:				return set_GdiProperty(dwPropertyCode, pAryParam, pResult);
		case 263:				return set_WindowProperty(dwPropertyCode, pAryParam, pResult);

		case 286:				return set_GdiProperty(dwPropertyCode, pAryParam, pResult);
		case 287:				return set_GdiProperty(dwPropertyCode, pAryParam, pResult);
		case 288:				return set_GdiProperty(dwPropertyCode, pAryParam, pResult);
			
		case 300:				return set_AtomProperty(dwPropertyCode, pAryParam, pResult);
		case 301:				return set_AtomProperty(dwPropertyCode, pAryParam, pResult);

		case 549:				return set_ImageProperty(dwPropertyCode, pAryParam, pResult);
		case 724:				return set_ImageProperty(dwPropertyCode, pAryParam, pResult);
		case 851:				return set_ImageProperty(dwPropertyCode, pAryParam, pResult);

		default:	break;
		}

		return 3;		
	}
	
	// * Action
	@Override
	public int action(int dwCallID, CVariantX[] pAryParam, CVariantX pResult)
	{
		// IDs 10 and 245 both run raw_ImageAction; IDs 21 and 306 both map to atom property 306.
		switch(dwCallID) {
		case 10:	return raw_ImageAction(pAryParam, pResult);
		
			// 우측 하단 버튼시 겨쳐짖는 이벤트
		case 21:			return set_AtomProperty(306, pAryParam, pResult);
		case 22:			return raw_LandAction(344, pAryParam, pResult);
		case 23:			return raw_LandAction(345, pAryParam, pResult);
		case 245:			return raw_ImageAction(pAryParam, pResult);
		case 306:			return set_AtomProperty(306, pAryParam, pResult);
			
		case 344:			return raw_LandAction(344, pAryParam, pResult);
		case 345:			return raw_LandAction(345, pAryParam, pResult);
		
		}

		// Any ID not handled above is treated as a property read, so getProperty's codes also work
		// as actions.
		return getProperty(dwCallID, pAryParam, pResult);
	}
	
	
	// * GetProperty, SetProperty 구분
	@Override
	public int getProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult)
	{
		switch(dwPropertyCode)
		{
		case 0:
		// 값을 가짖고 있는 컨트롤의 공통 속성
		case 203:
			
			// For index 0 or code 203, a stored HTTP address is returned in place of the atom
			// value, so a remote image reports its URL.
			if(!m_ImageFilePath.isEmpty() && m_ImageFilePath.toUpperCase().startsWith("HTTP"))
				pResult.setValue(m_ImageFilePath);
			else
				pResult.setValue(StringLib.toString(getValue()));
			
			return 0;
				
		case 1:				return get_GdiProperty(286, pAryParam, pResult);
		case 2:				return get_GdiProperty(287, pAryParam, pResult);
		case 3:				return get_GdiProperty(253, pAryParam, pResult);
		case 4:				return get_WindowProperty(263, pAryParam, pResult);
		case 5:				return get_GdiProperty(288, pAryParam, pResult);
			
		case 6:				return set_AtomProperty(300, pAryParam, pResult);
		case 7:				return set_AtomProperty(301, pAryParam, pResult);
			
		case 11:			return get_ImageProperty(724, pAryParam, pResult);
		case 8:				return get_ImageProperty(851, pAryParam, pResult);
		case 9:				return get_ImageProperty(549, pAryParam, pResult);
		
		case 253:				return get_GdiProperty(dwPropertyCode, pAryParam, pResult);
		case 263:				return get_WindowProperty(dwPropertyCode, pAryParam, pResult);

		case 286:				return get_GdiProperty(dwPropertyCode, pAryParam, pResult);
		case 287:				return get_GdiProperty(dwPropertyCode, pAryParam, pResult);
		case 288:				return get_GdiProperty(dwPropertyCode, pAryParam, pResult);
			
		case 300:				return set_AtomProperty(dwPropertyCode, pAryParam, pResult);
		case 301:				return set_AtomProperty(dwPropertyCode, pAryParam, pResult);

		case 724:				return get_ImageProperty(dwPropertyCode, pAryParam, pResult);
		case 851:				return get_ImageProperty(dwPropertyCode, pAryParam, pResult);
		case 549:				return get_ImageProperty(dwPropertyCode, pAryParam, pResult);
		}
		
		// Codes unmatched in both switches return 3, as in setProperty.
		return 3;
	}
	
	public int set_ImageProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult)
	{		
		PictureAttrib pPictureAttrib	= TypeX.convert(PictureAttrib.class, getAttrib());
		
		// Code 549 is accepted without any change, and codes other than 549, 724 and 851 return 3.
		switch(dwPropertyCode) {
		case 549:			
			break;
			
		case 724:			
			// The URI string is loaded with no Context, so setImageFile cannot derive a missing
			// extension from the content resolver.
			setImageFile(null, Uri.parse(pResult.toStringX()), null);
			refresh();
			break;
		
		case 851:			
			
			int dwNewStyle = pResult.toInt();
			
			// Style codes are mapped onto input types: 1360 gives 2, 1361 gives 6, 1009 gives 3,
			// and every other code gives 1.
			switch(dwNewStyle)
			{
			case 1360:	dwNewStyle = 2;		break;
			case 1361:	dwNewStyle = 6;		break;
				
			case 1009:	dwNewStyle = 3;		break;
			default:	dwNewStyle = 1;		break;
			}
			
			pPictureAttrib.setDefaultInputType(dwNewStyle);
			break;
			
		default:
			return 3;
		}
		 
		return 0;
	}
		
	/**
	 * 이미지 파일명, 이미지 파일 경로, 기본 입력 유형을 결과값으로 반환한다.
	 * @param dwPropertyCode
	 * @param pAryParam
	 * @param pResult
	 * @return
	 */
	public int get_ImageProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult)		
	{
		PictureAttrib pPictureAttrib	= TypeX.convert(PictureAttrib.class, getAttrib());
		
		switch(dwPropertyCode) {
		case 549:			
			
			// For "photos/T.png$crop.png$10" the name comes from the remote part, "T.png"; a plain
			// path yields its last segment.
			String[] arrayOfRemoteLocalSize	= m_ImageFilePath.split("\\$");
			String strResult	= "";
			
			if(3 == arrayOfRemoteLocalSize.length) {
				String strFilePath	= arrayOfRemoteLocalSize[0];
				strResult	= new File(strFilePath).getName();
			}
			else 
				strResult	= new File(m_ImageFilePath).getName();
			
			pResult.setValue(strResult);
			break;
			
		case 724:		

			pResult.setValue(m_ImageFilePath);
			break;
			
		case 851:		pResult.setValue(pPictureAttrib.getDefaultInputType());			break;
		default:
			break;
		}
		
		// Returns 0 for every code, including unmatched ones, and then leaves pResult untouched.
		return 0;
	}
	
	/**
	 * 문자열의 경우 액션을 통해서 해당 속성들에 폭넓은 값설정을 처리한다.
	  
	 * @param pAryParam
	 * @param pResult
	 * @return
	 */
	public int raw_ImageAction(CVariantX[] pAryParam, CVariantX pResult)
	{
		PictureAttrib pPictureAttrib	= TypeX.convert(PictureAttrib.class, getAttrib());
		if(null == pPictureAttrib) return 7;
		
		// 액션명령만을 반드시 필요로 한다.
		if(3 > pAryParam.length)	return 9;

		// 여기서 파라미터 설정
		int nParamCount	= 1;
		
		// pAryParam[1] holds the action ID; data parameters follow it from index 2.
		int dwActionID	= pAryParam[nParamCount++].toInt();
		
		switch(dwActionID)
		{
		case 1009:			// 로컬 이미지 설정하기
			{
				String strFilePath	= pAryParam[nParamCount++].toStringX();
				
				if(StringLib.isEmpty(strFilePath)) return 9;

				String strRealPath	= FileLib.getRealFilepath(strFilePath);
				File file			= new File(strRealPath);
				// A missing path or a directory is ignored silently, and the action still returns
				// 0.
				if(file.exists() && file.isFile()) setValue(strRealPath); 
			}
			
			return 0;
			
		case 1134:			// 이미지 저장하기
			{
				// Param: FilePath
				String strParam	= pAryParam[nParamCount++].toStringX();
				
				// AS # @PATH/asdf.jpg
				if(StringLib.isEmpty(strParam)) return 9;						

				// 이미지파일 저장하기
				saveProc(strParam);
			}
			return 0;
			
		case 1147:
		
			// Cropping needs indexes 2 to 5 (x, y, width, height); with fewer parameters the case
			// breaks and returns 0 without a result.
			if(5 < pAryParam.length)
			{
				double cropX		= pAryParam[2].toDouble();
				double cropY		= pAryParam[3].toDouble();
				double sizeOfWidth	= pAryParam[4].toDouble();
				double sizeOfHeight	= pAryParam[5].toDouble();
				
				try
				{
					byte[] src	= this.getImageData();
					
					if(src == null) return 7;
			
					Bitmap bitmap	= BitmapFactory.decodeByteArray(src, 0, src.length);
					
					// An undecodable image reports -1 in pResult but still returns 0.
					if(bitmap == null) {
						pResult.setValue(-1);
						return 0;
					}
							
					CImageServer pImage	= new CImageServer(TypeX.convert(JobInformation.class, getInformation()).getDocument());
					
					Bitmap croppedImage;
					
					// A crop that fits is taken as given; the second branch clips its height to
					// the bottom edge, the third clips its width to the right edge, and the last
					// clips both. Example: a 100x80 bitmap with x=10, y=10, 50x90 takes the second
					// branch, giving height 80-10=70.
					if ( bitmap.getWidth()  >=  (int) (cropX+sizeOfWidth )  &&  bitmap.getHeight()  >=  (int) (cropY+sizeOfHeight) ) {
						croppedImage	= Bitmap.createBitmap(bitmap, (int)cropX, (int)cropY, (int)sizeOfWidth, (int) sizeOfHeight);
					} else if ( bitmap.getWidth()  >  (int) (cropX+sizeOfWidth)  &&  bitmap.getHeight()  <  (int) (cropY+sizeOfHeight) ) {
						croppedImage	= Bitmap.createBitmap(bitmap, (int) cropX, (int) cropY, (int)sizeOfWidth, (int) (bitmap.getHeight()-cropY));
					} else if ( bitmap.getWidth()  <  (int) (cropX+sizeOfWidth)  &&  bitmap.getHeight()  >  (int) (cropY+sizeOfHeight) ) {
						croppedImage	= Bitmap.createBitmap(bitmap, (int) cropX, (int) cropY, bitmap.getWidth() - (int) cropX, (int) sizeOfHeight);
					} else {
						croppedImage	= Bitmap.createBitmap(bitmap, (int) cropX, (int) cropY, bitmap.getWidth() - (int) cropX, (int) (bitmap.getHeight()-cropY));
					}
					
					ByteArrayOutputStream out	= new ByteArrayOutputStream();	
					// The crop is JPEG at quality 100 and is returned as a CImageServer; the
					// atom's own value is not changed.
					croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					pImage.setLongBinary(out.toByteArray());
			
					pResult.setValue(pImage);	
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return 0;
			}
			
			break;
			
		case 1197:
			// Four or more parameters mean explicit width and height at indexes 2 and 3; otherwise
			// index 2 is a percentage.
			if(3 < pAryParam.length)
			{
				int desWidth	= pAryParam[2].toInt();
				int desHeight	= pAryParam[3].toInt();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				byte[] src	= this.getImageData();
				
				if(src == null) return 7;
				
				int w	= BitmapLib.getBitmapOfWidth(src, 0, src.length);
				
				// Wide sources are decoded subsampled to save memory before the exact scale; a
				// 3000-pixel width with a target of 800 decodes at half, 1500, then scales to 800.
				if(4000 < w)	options.inSampleSize = 4; //해상도가 큰 사진의 경우 1/4축소이미지로 만들기
				else if(2000 < w)	options.inSampleSize = 2; //해상도가 큰 사진의 경우 1/2축소이미지로 만들기
				else if(desWidth * 2 < w)	options.inSampleSize = 2; //해상도가 큰 사진의 경우 1/2축소이미지로 만들기
				
				Bitmap bitmap	= BitmapFactory.decodeByteArray(src, 0, src.length, options);
				Bitmap resized	= getResizedBitmap(bitmap, desWidth, desHeight); //리사이징

				ByteArrayOutputStream out	= new ByteArrayOutputStream();	
				resized.compress(Bitmap.CompressFormat.PNG, 100, out);
				
				byte[] byArray = out.toByteArray();
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				bitmap.recycle();
				resized.recycle();
				
				// The PNG result replaces the value with a generated name, which schedules it for
				// upload in saveEnding.
				setImageData(byArray);
			}
			else if(1 < pAryParam.length)
			{
				// A parameter of 50 gives 0.5, so a 1200x800 image becomes 600x400.
				float percent	= pAryParam[2].toInt() / 100f;
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				byte[] src	= this.getImageData();
				
				if(src == null) return 7;

				int w	= BitmapLib.getBitmapOfWidth(src, 0, src.length);
				int h	= BitmapLib.getBitmapOfHeight(src, 0, src.length);
				
				if(4000 < w)	options.inSampleSize = 4; //해상도가 큰 사진의 경우 1/4축소이미지로 만들기
				else if(2000 < w)	options.inSampleSize = 2; //해상도가 큰 사진의 경우 1/2축소이미지로 만들기

				// Targets come from the full-size dimensions, so subsampling at decode doesn't
				// change the final size.
				int desWidth	= (int)(w * percent);
				int desHeight	= (int)(h * percent);
				
				Bitmap bitmap	= BitmapFactory.decodeByteArray(src, 0, src.length, options);
				Bitmap resized	= getResizedBitmap(bitmap, desWidth, desHeight); // 리사이징
				

				ByteArrayOutputStream out	= new ByteArrayOutputStream();
				resized.compress(Bitmap.CompressFormat.PNG, 100, out);

				byte[] byArray = out.toByteArray();
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				bitmap.recycle();
				resized.recycle();
				
				setImageData(byArray);
			}
			break;
			
		default:
			return 3;
		}
		return 0;
	}
	
	
	private void setImageData(byte[] byArray)
	{
		PictureAttrib pPictureAttrib	= TypeX.convert(PictureAttrib.class, getAttrib());
		String strValue	= "";
		
		// Bytes are stored before the value changes so they are present while it is applied, and
		// again afterwards because setConvertAtomValue clears them.
		this.m_SaveData	= byArray;

		if(byArray != null)	{

			String strPath	= StringLib.trim(pPictureAttrib.getPicturePath(), "/");
			// Math.random() * 99 yields 0 to 98, padded to two digits (7 becomes "07"); digits are
			// literal in a SimpleDateFormat pattern, so they follow the timestamp.
			int ith	= (int)(Math.random() * 99);
			String sith	= StringLib.toString(ith);
			sith	= StringLib.padLeft(sith, 2, '0');
			String strDateTime	= new SimpleDateFormat("yyyyMMddhhmmssSSSS" + sith, Locale.getDefault()).format(new Date()) + ".png";
			// Built as "<picture path>/<timestamp+suffix>.png$crop.png$<byte count>"; with null
			// bytes the value becomes empty.
			strValue	= strPath + "/" + strDateTime + "$" + "crop.png" + "$" + byArray.length;
		}
		
		super.setValue(strValue, true);
		
		this.m_SaveData	= byArray;
	}

	public void saveProc(String strFilePath) 
	{
		
		// "@path" targets are resolved under the project folder in external storage; any other
		// path goes to saveImage, which writes only when the value itself is a byte array.
		if(strFilePath.toLowerCase().contains("@path")) {
			strFilePath	= StringLib.getPathString(StringLib.removePQPath(strFilePath));
			File file	= FileLib.getExternalFile("smartlauncher/.project/" + FileLib.ProjectName + "/" + strFilePath);
			Object objectimagevalue	= getValue();
			byte[] data	= null;
			
			try 
			{
				// Bytes are taken from a byte-array value first, then from pending m_SaveData, and
				// otherwise downloaded from the server URL for the value.
				if(objectimagevalue instanceof byte[]) 
				{
					data = TypeX.convert(byte[].class, getValue());
				}
				else if(m_SaveData != null) 
				{
					data		= m_SaveData;
				}
				else 
				{	
					String strFileUrl	= FileServiceManager.getDownloadURL(StringLib.toString(objectimagevalue));
					URL url	= new URL(strFileUrl);
					URLConnection conn = url.openConnection();
					// Connect and read each time out after 5 seconds; the download is read in 1 KB
					// chunks and cached in m_SaveData for later saves.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					
					try
					{						
						InputStream inputStream	= conn.getInputStream();
						
						ByteArrayOutputStream out	= new ByteArrayOutputStream();
						byte[] buffer	= new byte[1024];
						
						int n	= -1;
						
						while((n = inputStream.read(buffer)) != -1) 
							out.write(buffer, 0, n);
						
						data	     = out.toByteArray();
						m_SaveData	 = data;
					}
					finally
					{
						if(conn instanceof HttpURLConnection)
							((HttpURLConnection)conn).disconnect();
						else if(conn instanceof HttpsURLConnection)
							((HttpsURLConnection)conn).disconnect();
					}
				}
				
				// An empty image writes no file, leaving any existing file at that path unchanged.
				if(data.length > 0)
				{
					FileOutputStream fos	= new FileOutputStream(file);
					fos.write(data);
					fos.close();
				}
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		else {
			saveImage(FileLib.getRealFilepath(strFilePath));
		}
	}
	
	
	public Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
	    int o_width		= bitmap.getWidth();
	    int o_height	= bitmap.getHeight();
	    Matrix matrix	= new Matrix();
	    // Each axis scales separately, so aspect ratio is not kept; 1500 wide to 600 gives a
	    // factor of 0.4.
	    matrix.postScale((float)width / o_width,  (float)height / o_height );
		Bitmap bitmap2	= Bitmap.createBitmap(bitmap, 0, 0, o_width, o_height, matrix, false);
		// The bitmap passed in is recycled here, so callers must not draw it afterwards. At its
		// own size createBitmap hands back that same bitmap, which then stays.
		if(bitmap2 != bitmap) bitmap.recycle();
		return bitmap2;
	}
	
	public String getServerSaveData(String path)
	{
		// Values already holding "$" or starting with "http" are returned unchanged, and an empty
		// path returns "".
		if(path.isEmpty()) return "";

		if(!path.contains("$") && !path.toLowerCase(Locale.ROOT).startsWith("http"))
		{
			PictureAttrib pAttrib	= (PictureAttrib) getAttrib();
			
			String strPicturePath	= pAttrib.getPicturePath();
			if(strPicturePath.endsWith("/")) strPicturePath	= strPicturePath.substring(0, strPicturePath.length() - 1);
			
			String strOriginalName	= path.substring(path.lastIndexOf("/") + 1);
			
			//확장자
			String strAppendName	= path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."));
			
			String strTimeMillisName	= new SimpleDateFormat("yyyyMMddhhmmssSSSS", Locale.getDefault()).format(new Date());
			strTimeMillisName	= strTimeMillisName + strAppendName;
			
			// For "/sdcard/DCIM/a.jpg" and picture path "photos/" this builds
			// "photos/<timestamp>.jpg$a.jpg$<length>"; unlike setImageData, no random suffix is
			// added, and File.length() gives 0 for a missing file.
			path	= strPicturePath + "/" + strTimeMillisName + "$" + strOriginalName + "$" + new File(path).length();
		}

		return path;
	}			
	
	@Override
    public Atom cloneAtom()
	{
		PictureAttrib pPictureAttrib	= TypeX.convert(PictureAttrib.class, getAttrib());
		
		PictureAtom pPicture	= new PictureAtom();
		
		// The clone gets its own attribute object, filled from this one, so later attribute edits
		// don't reach the original.
		PictureAttrib pNew	= new PictureAttrib();
		pPicture.setAttrib(pNew);
		
		pNew.assignCopy(pPictureAttrib);
		
		pPicture.assignCopy(this);
		
		return pPicture;
	}
	
	@Override
    public void saveEnding(final int nActiveIndicatorType)
	{
		// Outside a transaction the upload runs on a new thread, using a snapshot of the bytes
		// taken now; inside one it runs synchronously on the caller's thread.
		if(!FileServiceManager.IsTransaction) {
			final byte[] saveData	= m_SaveData;
			if(null == saveData) return;


			new Thread(new Runnable() {
				@Override
				public void run()
				{
					executeImageUpload(saveData);
				}
			}).start();
		}
		else {
			if(null != m_SaveData) executeImageUpload(m_SaveData);
		}
	}
	
	private void executeImageUpload(byte[] byData)
	{
		String strValue= StringLib.toString(getValue());
		String[] arrayOfRemoteLocalSize	= strValue.split("\\$");
		
		// Needs at least three "$" parts; the remote part splits at its last '/', so
		// "photos/x.png" gives dir "photos" and file "x.png", and a path without a slash gives an
		// empty dir.
		if(2 < arrayOfRemoteLocalSize.length)	{
			
			String strRemotePath	= arrayOfRemoteLocalSize[0];
			String dir		= "";
			String filename	= strRemotePath;
			if(-1 < strRemotePath.indexOf("/")) {
				
				int lastIndex	= strRemotePath.lastIndexOf("/");
				dir				= strRemotePath.substring(0, lastIndex);
				filename		= strRemotePath.substring(lastIndex + 1);
			}
			
			String strLocalfilePath	= arrayOfRemoteLocalSize[1];
			
			FileServiceManager.fileUplod(HttpManager.SmartserverUrl, dir, filename, strLocalfilePath, byData);
		}
	}
	
	/**
	 * Always returns an empty string.
	 */
	public String getBase64Data(){ return "";}
	public byte[] getImageData(){ return m_SaveData;}
	public byte[] getSaveData(){ return m_SaveData;}

	@Override
	public void setValue(Object objectValue, boolean isAfterSetValueProc)
	{
		// A new value drops pending bytes so an upload never pairs old bytes with a new name.
		this.m_SaveData	= null;
		super.setValue(objectValue, isAfterSetValueProc);
	}
	
	/**
	 * 기기의 카메라나 파일갤러리 등에서 가져온 이미지 파일을 속성값으로 처리한다.
	 * @param context
	 * @param imageUri 이미지 uri 주소
	 * @param byData 이미지 바이트 데이터 
	 */
	public void setImageFile(Context context, Uri imageUri, byte[] byData) 
	{
		try {
			PictureAttrib pPictureAttrib	= TypeX.convert(PictureAttrib.class, getAttrib());
			String strFilePath				= imageUri.getPath();//임시경로 
			m_ImageFilePath					= strFilePath;
			
			File fileImage	= new File(strFilePath);
			// When the URI path exists as a file, its bytes replace any passed byData.
			if(fileImage.exists())	byData	= FileLib.getByteArray(fileImage);
			
			String strValue	= "";
			
			if(byData != null)	{
				String strPath	= StringLib.trim(pPictureAttrib.getPicturePath(), "/");
				String strSavefileName	= StringLib.getFileName(strFilePath, true);
				String strExtension	= StringLib.getFileExtension(strFilePath);
				
				int ith	= (int)(Math.random() * 99);
				String sith	= StringLib.toString(ith);
				sith	= StringLib.padLeft(sith, 2, '0');
				
				//확장자 구한다.
				if(StringLib.isEmpty(strExtension)) {
					
					//원본파일명
					//actualImg.jpg
					
					//로컬 저장파일명
					//yyyyMMddhhmmssSSSS
					if(context != null) {
						strExtension	= getExtension(context, imageUri);
						strSavefileName	= strSavefileName +"."+ strExtension; // 확장자 추가
					}
				}
				String strDateTime	= new SimpleDateFormat("yyyyMMddhhmmssSSSS"+sith, Locale.getDefault()).format(new Date()) + "." + strExtension;
				// Same "remote$local$size" layout as setImageData, but the local part is the
				// source file name.
				strValue	= strPath + "/" + strDateTime + "$" + strSavefileName + "$" + byData.length;
			}
			
			super.setValue(strValue, true);
			
			// Set after the value, since the value change clears m_SaveData; on any exception the
			// value and bytes are left as they were.
			this.m_SaveData	= byData;
			
		} catch(Exception e) {

			e.printStackTrace();
		}
	}

	private String getExtension(Context context, Uri imageUri) {
		try {
			
			String extension="";
			// Content URIs use the resolver's MIME type; other schemes take the extension from the
			// path; any exception returns "".
			if (imageUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
				//If scheme is a content
				 
				final ContentResolver contentResolver = context.getContentResolver();
				final MimeTypeMap mime = MimeTypeMap.getSingleton();
				extension	= mime.getExtensionFromMimeType(contentResolver.getType(imageUri));
				
			} else {
				//If scheme is a File
				extension= MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imageUri.getPath())).toString());
			}
			
			return extension;
		} catch(Exception e) {

			e.printStackTrace();
			return "";
		}
	}

	public void saveImage(String strFilePath) 
	{
		
		try {
			File fileImage	= new File(strFilePath);
			
			if(getValue() instanceof byte[]) {
				byte[] imagedata	= TypeX.convert(byte[].class, getValue());
				
				if(imagedata.length > 0){
				
					OutputStream outputStream = FileLib.openOutputStream(fileImage);

					outputStream.write(imagedata);
					outputStream.close();
				}
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean isNeedFormSizeChange()
	{
		PictureAttrib pPictureAttrib= TypeX.convert(PictureAttrib.class, getAttrib());
		int nTitleHeightType		= pPictureAttrib.getLabelDisplayType();
		
		// Only label display type 5 asks the form to change size.
		return (nTitleHeightType == 5);
	}

	public void setFilePath(String strFilePath) {
		// Sets the path alone; the value and pending bytes are left unchanged.
		m_ImageFilePath = strFilePath;
	}

}

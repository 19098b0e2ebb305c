package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.backup.BackupBase;
import compat.ContextColors;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds per-class progress reports from student and advisor records held in prefs.
 */
public class ProgressReport extends BackupBase
{
	public int DotPix10;
	public int position;
	public SharedPreferences prefs;
	public TextView maintxt;
	public int yeay;
	public int temp2i;
	public int ind;
	public int numStudents;
	public int MaxNum = 200;
	/**
	 * Per-student parallel arrays: slot i of each belongs to the same student. Each has 200 slots,
	 * matching MaxNum.
	 */
	public String[] fname = new String[200];
	public String[] lname = new String[200];
	public String[] sidnum = new String[200];
	public String[] sdr = new String[200];
	public String[] sastu = new String[200];
	public String[] studentInfo15 = new String[200];
	public String[] studentInfo16 = new String[200];
	public String[] studentInfo18 = new String[200];
	public String[] studentInfo20 = new String[200];
	public String[] studentInfo21 = new String[200];
	public String[] studentInfo22 = new String[200];
	public String[] fw = new String[200];
	public String[] studentInfo26 = new String[200];
	public String[] advisorEmail = new String[200];
	public String[] su = new String[200];
	public String[] advisorName = new String[200];
	/**
	 * Advisor id, name and email, in parallel and filled by recloadold().
	 */
	public String[] SS = new String[30];
	public String[] SSNA = new String[30];
	public String[] SSL = new String[30];
	public String[] CNM = new String[20];
	public int counter = 0;
	public long[] TSs = new long[200];
	public String[] ContV = new String[200];
	/**
	 * Chooses in recloadold() between loading all numStudents records (true) and loading only the
	 * record for sname (false).
	 */
	public boolean cg = false;
	public String sname = "";
	public String tmps = "";

	public void deletebut()
	{
		// Characters that are not allowed in file names (\ / ? : " * > < |) become "-". For
		// example, class "Math 7/8" maps to "Math 7-8_All_Students_Progress_Reports.pdf".
		final File oldpdf = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + CNM[ind].replaceAll("[\\\\/?:\"*><|]","-") + "_" + "All_Students_Progress_Reports.pdf");
		// Any earlier combined report for class CNM[ind] is removed before pdfbutton() runs.
		if (oldpdf.exists()) oldpdf.delete();
		pdfbutton();
	}

	// Maps a two-letter country code to its telephone dialing code.
	public String getDial(String getcod)
	{
		String DialCod = "";
		String[][] PhCod = {{"AF","93"},// Afghanistan
			{"AE","971"}, // United Arab Emirates
			{"AL","355"},// Albania
			{"AN","599"},// Netherlands Antilles
			{"AS","1"},// America Samoa
			{"AD","376"},// Andorra
			{"AO","244"},// Angola
			{"AI","1"},// Anguilla
			{"AG","1"},// Antigua
			{"AR","54"},// Argentina
			{"AM","374"},// Armenia
			{"AW","297"},// Aruba
			{"AU","61"},// Australia
			{"AT","43"},// Austria
			{"AZ","994"},// Azerbaijan
			{"BS","1"},// Bahamas
			{"BH","973"},// Bahrain
			{"BF","226"},// Burkina Faso
			{"BI","257"},// Burundi
			{"BD","880"},// Bangladesh
			{"BB","1"},// Barbados
			{"BY","375"},// Belarus
			{"BE","32"},// Belgium
			{"BZ","501"},// Belize
			{"BJ","229"},// Benin
			{"BM","1"},// Bermuda Is.
			{"BT","975"},// Bhutan
			{"BA","387"},// Bosnia and Herzegovina
			{"BW","267"},// Botswana
			{"BR","55"},// Brazil
			{"BG","359"},// Bulgaria
			{"BO","591"},// Bolivia
			{"BL","590"},// Saint Barthelemy
			{"BN","673"},// Brunei
			{"CC","61"},// Cocos K.
			{"CD","243"},// Dem. Rep. of the Congo
			{"CI","225"},// Cote d'Ivoire
			{"KH","855"},// Cambodia
			{"CM","237"},// Cameroon
			{"CA","1"},// Canada
			{"CV","238"},// Cape Verde
			{"KY","345"},// Cayman Is.
			{"CF","236"},// Central African Rep.
			{"CH","41"},// Switzerland
			{"CL","56"},// Chile
			{"CN","86"},// China
			{"CX","61"},// Christmas Is.
			{"CO","57"},// Colombia
			{"KM","269"},// Comoros
			{"CG","242"},// Congo
			{"CK","682"},// Cook Is.
			{"CR","506"},// Costa Rica
			{"CU","53"},// Cuba
			{"CY","537"},// Cyprus
			{"CZ","420"},// Czech Republic
			{"DE","49"},// Germany
			{"DK","45"},// Denmark
			{"DJ","253"},// Djibouti
			{"DM","1"},// Dominica
			{"DO","1"},// Dominican Rep.
			{"DZ","213"},// Algeria
			{"EC","593"},// Ecuador
			{"EG","20"},// Egypt
			{"ER","291"},// Eritrea
			{"EE","372"},// Estonia
			{"ES","34"},// Spain
			{"ET","251"},// Ethiopia
			{"FM","691"},// Micronesia
			{"FK","500"},// Falkland Is.
			{"FO","298"},// Faroe Is.
			{"FJ","679"},// Fiji
			{"FI","358"},// Finland
			{"FR","33"},// France
			{"GB","44"},// United Kingdom
			{"GF","594"},// French Guiana
			{"GA","241"},// Gabon
			{"GS","500"},// South Georgia and the South Sandwich Is.
			{"GM","220"},// Gambia
			{"GE","995"},// Georgia
			{"GH","233"},// Ghana
			{"GI","350"},// Gibraltar
			{"GQ","240"},// Eq. Guinea
			{"GR","30"},// Greece
			{"GG","44"},// Guernsey
			{"GL","299"},// Greenland
			{"GD","1"},// Grenada
			{"GP","590"},// Guadeloupe
			{"GU","1"},// Guam
			{"GT","502"},// Guatemala
			{"GN","224"},// Guinea
			{"GW","245"},// Guinea Bissau
			{"GY","595"},// Guyana
			{"HT","509"},// Haiti
			{"HR","385"},// Croatia
			{"HN","504"},// Honduras
			{"HU","36"},// Hungary
			{"HK","852"},// Hong Kong
			{"IR","98"},// Iran
			{"IM","44"},// Isle of Man
			{"IL","972"},// Israel
			{"IO","246"},// British Indian O.Terr.
			{"IS","354"},// Iceland
			{"IN","91"},// India
			{"ID","62"},// Indonesia
			{"IQ","964"},// Iraq
			{"IE","353"},// Ireland
			{"IT","39"},// Italy
			{"JM","1"},// Jamaica
			{"JP","81"},// Japan
			{"JO","962"},// Jordan
			{"JE","44"},// Jersey
			{"KP","850"},// Korea North
			{"KR","82"},// Korea South
			{"KZ","77"},// Kazakhstan
			{"KE","254"},// Kenya
			{"KI","686"},// Kiribati
			{"KW","965"},// Kuwait
			{"KG","996"},// Kyrgyzstan
			{"KN","1"},// Saint Kitts and Nevis
			{"LC","1"},// Saint Lucia
			{"LV","371"},// Latvia
			{"LB","961"},// Lebanon
			{"LK","94"},// Sri Lanka
			{"LS","266"},// Lesotho
			{"LR","231"},// Liberia
			{"LI","423"},// Liechtenstein
			{"LT","370"},// Lithuania
			{"LU","352"},// Luxembourg
			{"LA","856"},// Laos
			{"LY","218"},// Libya
			{"MO","853"},// Macao
			{"MK","389"},// Macedonia
			{"MG","261"},// Madagascar
			{"MW","265"},// Malawi
			{"MY","60"},// Malaysia
			{"MV","960"},// Maldives
			{"ML","223"},// Mali
			{"MT","356"},// Malta
			{"MH","692"},// Marshall Is.
			{"MQ","596"},// Martinique
			{"MR","222"},// Mauritania
			{"MU","230"},// Mauritius
			{"MX","52"},// Mexico
			{"MC","377"},// Monaco
			{"MN","976"},// Mongolia
			{"ME","382"},// Montenegro
			{"MP","1"},// Saipan
			{"MS","1"},// Montserrat
			{"MA","212"},// Morocco
			{"MM","95"},// Myanmar
			{"MF","590"},// Saint Martin
			{"MD","373"},// Moldova
			{"MZ","258"},// Mozambique
			{"NA","264"},// Namibia
			{"NR","674"},// Nauru
			{"NP","977"},// Nepal
			{"NL","31"},// Netherlands
			{"NC","687"},// New Caledonia
			{"NZ","64"},// New Zealand
			{"NI","505"},// Nicaragua
			{"NE","227"},// Niger
			{"NG","234"},// Nigeria
			{"NU","683"},// Niue
			{"NF","672"},// Norfolk Is.
			{"NO","47"},// Norway
			{"OM","968"},// Oman
			{"PK","92"},// Pakistan
			{"PM","508"},// Saint Pierre and Miquelon
			{"PW","680"},// Palau
			{"PF","689"},// French Polynesia
			{"PA","507"},// Panama
			{"PG","675"},// Papua New Guinea
			{"PY","595"},// Paraguay
			{"PE","51"},// Peru
			{"PH","63"},// Philippines
			{"PL","48"},// Poland
			{"PN","872"},// Pitcairn
			{"PT","351"},// Portugal
			{"PR","1"},// Puerto Rico
			{"PS","970"},// Palestine
			{"QA","974"},// Qatar
			{"RO","40"},// Romania
			{"RE","262"},// Reunion
			{"RS","381"},// Serbia
			{"RU","7"},// Russia
			{"RW","250"},// Rwanda
			{"SM","378"},// San Marino
			{"SA","966"},// Saudi Arabia
			{"SN","221"},// Senegal
			{"SC","248"},// Seychelles
			{"SL","232"},// Sierra Leone
			{"SG","65"},// Singapore
			{"SK","421"},// Slovakia
			{"SI","386"},// Slovenia
			{"SB","677"},// Solomon Is.
			{"SH","290"},// St. Helena
			{"SD","249"},// Sudan
			{"SR","597"},// Suriname
			{"SZ","268"},// Swaziland
			{"SE","46"},// Sweden
			{"SV","503"},// El Salvador
			{"ST","239"},// Sao Tome and Principe
			{"SO","252"},// Somalia
			{"SJ","47"},// Svalbard
			{"SY","963"},// Syria
			{"TW","886"},// Taiwan
			{"TZ","255"},// Tanzania
			{"TL","670"},// Timor-Leste
			{"TD","235"},// Chad
			{"TJ","992"},// Tajikistan
			{"TH","66"},// Thailand
			{"TG","228"},// Togo
			{"TK","690"},// Tokelau
			{"TO","676"},// Tonga
			{"TT","1"},// Trinidad and Tobago
			{"TN","216"},// Tunisia
			{"TR","90"},// Turkey
			{"TM","993"},// Turkmenistan
			{"TC","1"},// Turks and Caicos Is.
			{"TV","688"},// Tuvalu
			{"UG","256"},// Uganda
			{"UA","380"},// Ukraine
			{"US","1"},// United States
			{"UY","598"},// Uruguay
			{"UZ","998"},// Uzbekistan
			{"VA","379"},// Vatican
			{"VE","58"},// Venezuela
			{"VN","84"},// Vietnam
			{"VG","1"},// British Virgin Is.
			{"VI","1"},// U.S. Virgin Is.
			{"VC","1"},// St. Vin. and Gren.
			{"VU","678"},// Vanuatu
			{"WS","685"},// Samoa
			{"WF","681"},// Wallis and Futuna
			{"YE","967"},// Yemen
			{"YT","262"},// Mayotte
			{"ZA","27"},// South Africa
			{"ZM","260"},// Zambia
			{"ZW","263"}}; // Zimbabwe
		// Each code appears once, so no entry overwrites another. The map is rebuilt on every
		// call.
		Map<String, String> cOut = new HashMap<>();
		for (int i = 0; i < PhCod.length; i++)
		{
			String cOuts = PhCod[i][0];
			String cOutp = PhCod[i][1];
			cOut.put(cOuts, cOutp);
		}
		// Lookup is exact and case-sensitive, and gives null for a code not in the table. For
		// example, "FR" gives "33", with no leading plus sign.
		DialCod = cOut.get(getcod);
		return DialCod;
	}

	public void contpop()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout lle = new LinearLayout(this);
		lle.setOrientation(LinearLayout.VERTICAL);
		lle.setGravity(Gravity.CENTER);
		// maintxt is replaced on every call, so later updates reach the text view of the most
		// recently shown dialog.
		maintxt = new TextView(this);
		maintxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		maintxt.setGravity(Gravity.CENTER);
		maintxt.setTextColor(ContextColors.getColor(this, R.color.black));
		maintxt.setPadding(DotPix10, DotPix10, DotPix10, DotPix10);
		TextView pdfb = new TextView(this);
		pdfb.setText(this.getString(R.string.createpdf));
		pdfb.setTextColor(ContextColors.getColor(this, R.color.blue));
		pdfb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		pdfb.setGravity(Gravity.CENTER);
		// The top padding is twice DotPix10 to separate the button from the dialog message.
		pdfb.setPadding(DotPix10, DotPix10 * 2, DotPix10, DotPix10);
		pdfb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deletebut();
			}
		});
		lle.addView(pdfb);
		lle.addView(maintxt);
		String ac = this.getString(R.string.pdfcreate);
		// The OK button has no action of its own and only closes the dialog.
		builder.setTitle(this.getString(R.string.title)).setView(lle).setMessage(ac).setCancelable(true).setNegativeButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		builder.create().show();
	}

	public void recloadold()
	{
		// Advisors are stored as groups of four values: id, name and email follow each separator.
		String[] temp2 = prefs.getString("advisors", " , ").split(",");
		temp2i = 0;
		// Two leading parts are not counted as a group. For example, 10 parts give (10 - 2) / 4 =
		// 2 groups, read from indices 1-3 and 5-7. The default " , " splits into 2 parts, so no
		// advisors load.
		int fkk = ((temp2.length - 2) / 4);
		for (int i = 0; i < fkk; i++)
		{
			int i1 = i * 4;
			// Groups with an empty id are skipped, so SS, SSNA and SSL are packed and only their
			// first temp2i slots are valid.
			if (!temp2[i1 + 1].equals(""))
			{
				SS[temp2i] = temp2[i1 + 1];
				SSNA[temp2i] = temp2[i1 + 2];
				SSL[temp2i] = temp2[i1 + 3];
				temp2i++;
			}
		}
		if (cg)
		{
			for (int i = 0; i < numStudents; i++)
			{
				// Each record is read from the comma-split value, up to field 26, so a stored
				// record needs at least 27 fields. The default ends with a space, which keeps its
				// trailing fields, because split drops trailing empty strings.
				String[] temp = prefs.getString("year" + yeay + fname[i] + lname[i] + sidnum[i], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
				sastu[i] = temp[7];
				sdr[i] = temp[8];
				su[i] = temp[10];
				advisorEmail[i] = "";
				studentInfo15[i] = temp[15];
				studentInfo16[i] = temp[16];
				studentInfo18[i] = temp[18];
				studentInfo20[i] = temp[20];
				studentInfo21[i] = temp[21];
				studentInfo22[i] = temp[22];
				fw[i] = temp[24];
				studentInfo26[i] = temp[26];
				advisorEmail[i] = "";
				advisorName[i] = "";
				// The loop does not stop at the first match, so if two advisors share an id, the
				// last one listed wins. With no match, the name and email stay empty.
				for (int j = 0; j < temp2i; j++)
				{
					if (su[i].equals(SS[j]))
					{
						advisorEmail[i] = SSL[j];
						advisorName[i] = SSNA[j];
					}
				}
			}
		}
		else
		{
			// When cg is false, only the record stored under sname is loaded, into slot 0. Its
			// name and id come from fields 1-3 of the record instead of being used to build the
			// key.
			String[] temp = prefs.getString("year" + yeay + sname, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
			fname[0] = temp[1];
			lname[0] = temp[2];
			sidnum[0] = temp[3];
			sastu[0] = temp[7];
			sdr[0] = temp[8];
			studentInfo16[0] = temp[16];
			studentInfo18[0] = temp[18];
			studentInfo22[0] = temp[22];
			fw[0] = temp[24];
			su[0] = temp[10];
			advisorName[0] = "";
			advisorEmail[0] = "";
			for (int i = 0; i < temp2i; i++)
			{
				if (su[0].equals(SS[i]))
				{
					advisorEmail[0] = SSL[i];
					advisorName[0] = SSNA[i];
				}
			}
		}
	}

	public void loadingpop()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout lle = new LinearLayout(this);
		lle.setOrientation(LinearLayout.VERTICAL);
		lle.setGravity(Gravity.CENTER);
		maintxt = new TextView(this);
		maintxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		maintxt.setGravity(Gravity.CENTER);
		maintxt.setTextColor(ContextColors.getColor(this, R.color.black));
		maintxt.setPadding(DotPix10, DotPix10, DotPix10, DotPix10);
		lle.addView(maintxt);
		String ac = this.getString(R.string.loading);
		builder.setTitle(this.getString(R.string.title)).setView(lle).setMessage(ac).setCancelable(true).setNegativeButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		// The render is posted to a Handler made on the calling thread, so this method must run on
		// a thread with a Looper, and renderPage(0) runs on that same thread.
		builder.create().show();
		// Give the dialog time to appear before rendering starts.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				renderPage(0);
			}
		}, 50L);
	}
}

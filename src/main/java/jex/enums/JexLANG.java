package jex.enums;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class JexLANG implements Serializable {

    private static final long serialVersionUID = 347677663361592213L;

    /**
     * Default
     */
    public static final JexLANG DF = new JexLANG("DF", new Locale("df_", "df"));
    
    /**
     * Korean
     */
    public static final JexLANG KR = new JexLANG("KO", Locale.KOREA);

    /**
     * Korean
     */
    public static final JexLANG KO = new JexLANG("KO", Locale.KOREA);

    /**
     * English
     */
    public static final JexLANG EN = new JexLANG("EN", Locale.US);

    /**
     * Japanese
     */
    public static final JexLANG JA = new JexLANG("JA", Locale.JAPAN);

    /**
     * Chinese
     */
    public static final JexLANG ZH = new JexLANG("ZH", Locale.CHINA);

    /**
     * French
     */
    public static final JexLANG FR = new JexLANG("FR", Locale.FRANCE);

    /**
     * All Languages<br>
     * (Supported JexLanguage)
     */
    private static JexLANG[] ALL = {DF, KR, KO, EN, JA, ZH, FR};

    static {
        load639();
    }
    
    /**
     * Appends every ISO 639 language known to {@link Locale} that is not yet in the list.
     */
    private static void load639() {
        try {
            final String[] LANGS = java.util.Locale.getISOLanguages();
            if (LANGS == null) return;
            
            JexLANG langTmp = null;
            List<JexLANG> langList = new LinkedList<JexLANG>();
            for (JexLANG lang : ALL)
                langList.add(lang);
            
            for (String lang : LANGS) {
                langTmp = new JexLANG(lang.toUpperCase(), new Locale(lang.toLowerCase(), lang));
                if (langList.indexOf(langTmp) == -1) langList.add(langTmp);
            }
            ALL = new JexLANG[langList.size()];
            langList.toArray(ALL);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public static JexLANG[] getLangs() {
        return ALL;
    }

    /**
     * Get supported JexLanguage by Locale
     * 
     * @param locale locale to get
     * @return supported JexLanguage (default is {@link #DF})
     */
    public static JexLANG getLang(Locale locale) {
        JexLANG DEFAULT_LANG = JexLANG.DF;
        
        for (JexLANG lang : getLangs()) {
            if (lang.getLocale() != null && lang.getLocale().getLanguage().equals(locale.getLanguage())) return lang;
        }
        return DEFAULT_LANG;
    }

    /**
     * Get supported JexLanguage by ID
     * 
     * @param lang value to get
     * @param defaultLang default JexLanguage
     * @return Supported JexLanguage if exists otherwise {@code defaultLang}
     */
    public static JexLANG toValue(String lang, JexLANG defaultLang) {
        try {
            JexLANG value = valueOf(lang);
            return (value == null) ? defaultLang : value;
        } catch(Exception e) {
            return defaultLang;
        }
    }

    /**
     * Supported JexLanguage
     * 
     * @param lang value to get
     * @return supported JexLanguage
     */
    public static JexLANG valueOf(String lang) {
        for (JexLANG langCand : getLangs()) {
            if (langCand.getId().equalsIgnoreCase(lang)) return langCand;
        }
        return null;
    }

    /**
     * String ID
     */
    private String _strId = null;

    /**
     * Locale
     */
    private Locale _locale = null;
    
    /**
     * JexLanguage
     * 
     * @param language Language String ID
     * @param locale locale
     */
    private JexLANG(String language, Locale locale) {
        this._strId = language;
        this._locale = locale;
    }
    
    /**
     * @return String ID
     */
    public String getId() {
        return this._strId;
    }
    
    /**
     * @return Locale
     */
    public Locale getLocale() {
        return this._locale;
    }

    /**
     * Lang(Lang or JexLanguage) equals
     * 
     * @return equal state
     */
    @Override
    public boolean equals(Object lang) {
        if (!(lang instanceof JexLANG)) return false;
        else return (this.getId().equalsIgnoreCase(((JexLANG)lang).getId())) ? true : false;
    }

    /**
     * String id
     */
    @Override
    public String toString() { return this.getId(); }

}

/*
 * Builds StudySettings objects from one string split on "|" into sections, each opened by a marker
 * token starting with "#". "#S" sections define a study followed by its parameters, and "#T"
 * sections define custom choice types. parse walks the sections through parseMarkerToken, which
 * calls itself once per section; each section parser consumes tokens until it meets the next "#"
 * token and returns it. Studies and custom types gather in the two instance fields. Only after
 * every section is read do custom-choice parameters get their values, so types may come before or
 * after the studies that use them. The fields are never cleared, so a second parse on the same
 * instance adds to the earlier results.
 */
package chart;

import java.util.Hashtable;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

/**
 * Has a method to parse a Studies config string.
 */
public final class StudiesConfigParser {

	private static final String SEPARATOR = "|";
	private static final String PARAMS_SEPARATOR = "/";
	private static final String VALUES_SEPARATOR = ";";
	private static final String MAP_SEPARATOR = ":";
	/**
	 * Integer types look like I[min;max] and double types like D[min;max;format;step]; any other
	 * type string is taken as a custom type code.
	 */
	private static final String INTEGER_TOKEN = "I[";
	private static final String DOUBLE_TOKEN = "D[";
	/**
	 * Any token starting with this ends the current section and becomes the next marker.
	 */
	private static final String TOKEN_START = "#";
	private static final String STUDY_TOKEN = "#S";
	private static final String CUSTOM_TYPE_TOKEN = "#T";
	/** Maps a custom type code to its values keyed by security type. */
	private Hashtable m_customTypes = new Hashtable<Object,Object>();
	/** An array of supported studies linked to their parameters. */
	private ArrayList m_studies = new ArrayList();

	/**
	 * Parses a string containing the configuration of studies supported by a source
	 * with their parameters.
	 */
	public StudySettings[] parse( String config) {
		S.debug( "StudiesConfigParser.parse() '" + config + "'");
		StringTokenizer tok = new StringTokenizer( config, SEPARATOR);
		// An empty config yields no studies; the first token must itself be a marker.
		if ( tok.hasMoreTokens()) {
			final String markerToken = tok.nextToken();
			parseMarkerToken( tok, markerToken);
		}
		// Must run after all sections are parsed, since a "#T" section may follow the "#S"
		// sections that refer to it.
		postProcessCustomParams();
		StudySettings[] ret = new StudySettings[ m_studies.size()];
		ret = (StudySettings[]) m_studies.toArray( ret);
		return ret;
	}

	/**
	 * Parses the section of the given marker token (#S or #T)
	 * and continues with the next marker token.
	 */
	private void parseMarkerToken( StringTokenizer tok, String markerToken) {
		String nextMarkerToken = null;
		if ( markerToken.equals( STUDY_TOKEN)) {
			nextMarkerToken = parseSupportedStudyAndParameters( tok);
		} else if ( markerToken.equals( CUSTOM_TYPE_TOKEN)) {
			nextMarkerToken = parseCustomTypes( tok);
		} else {
			// An unknown marker leaves nextMarkerToken null, so the rest of the string is ignored.
			S.err( "unsupported MarkerToken='" + markerToken + "'");
		}
		if ( nextMarkerToken != null) {
			parseMarkerToken( tok, nextMarkerToken);
		}
	}

	/**
	 * Parses the first study definition, followed by its parameters.
	 * Returns the next marker token, or null if there is none.
	 */
	private String parseSupportedStudyAndParameters( StringTokenizer tok) {
		String nextMarkerToken = null;
		if ( tok.hasMoreTokens()) {
			String token = tok.nextToken();
			// Only the first token after "#S" is a study, so each "#S" section defines one study.
			// If it is malformed, null is returned here and no later section is parsed.
			final StudySettings study = parseStudy( token);
			if ( study != null) {
				while ( tok.hasMoreTokens()) {
					String studyConfig = tok.nextToken();
					if ( studyConfig.startsWith( TOKEN_START)) {
						nextMarkerToken = studyConfig;
						break;
					}
					parseStudyParameter( studyConfig, study);
				}
			}
		}
		return nextMarkerToken;
	}

	/**
	 * Parses a supported Study definition of the form code/name/description/short description.
	 * @return The newly created and added StudySettings object, or null if the definition is malformed.
	 */
	private StudySettings parseStudy( String studyConfig) {
		ArString stringTokens = StringUtils.stringSplit( studyConfig, PARAMS_SEPARATOR);
		StudySettings s;
		// Fields past the fourth are ignored; the code is kept as given, while the other three
		// pass through StringUtils.unHexEncode.
		if ( stringTokens.size() >= 4) {
			String studyCode = stringTokens.getString( 0);
			String studyName = stringTokens.getString( 1);
			String studyRemark = stringTokens.getString( 2);
			String description = stringTokens.getString( 3);
			s = new StudySettings( studyCode
					, StringUtils.unHexEncode( studyName)
					, StringUtils.unHexEncode( studyRemark)
					, StringUtils.unHexEncode( description));
			m_studies.add( s);
		} else {
			s = null;
			S.err( "unexpected Custom Type definition: '" + studyConfig + "'");
		}
		return s;
	}

	/**
	 * Parses a parameter definition of the form code/name/type/defaults
	 * and adds it to the given study.
	 */
	private static void parseStudyParameter( String param, StudySettings s) {
		ArString fields = StringUtils.stringSplit( param, PARAMS_SEPARATOR);
		// A malformed parameter is logged and skipped, but the study is still kept.
		if ( fields.size() >= 4) {
			String code = fields.getString( 0);
			String name = fields.getString( 1);
			String type = fields.getString( 2);
			String defaultStr = fields.getString( 3);
			Hashtable defaults = toDefaultsMap( defaultStr);
			addStudyParameter( code, name, type, defaults, s);
		} else {
			S.err( "unexpected Parameter definition: '" + param + "'");
		}
	}

	/**
	 * "A:14;B:20" gives a map of A to "14" and B to "20".
	 */
	private static Hashtable toDefaultsMap( String str) {
		ArString defaultToks = StringUtils.stringSplit( str, VALUES_SEPARATOR);
		return toDefaultsMap( defaultToks);
	}

	private static Hashtable toDefaultsMap( ArString defaultValues) {
		Hashtable ret = new Hashtable<Object,Object>();
		for ( int i = 0; i < defaultValues.size(); i++) {
			String entry = defaultValues.getString( i);
			// Splits at the first colon; entries without a colon are dropped, and a repeated key
			// overwrites the earlier value.
			final int indx = entry.indexOf( MAP_SEPARATOR);
			if ( indx != -1) {
				String secType = entry.substring( 0, indx);
				String value = entry.substring( indx + 1);
				ret.put( secType, value);
			}
		}
		return ret;
	}

	private static void addStudyParameter( String code, String name, String type
			, Hashtable defaults, StudySettings study) {
		final StudyParameter param;
		if (type.startsWith( INTEGER_TOKEN) && type.endsWith( "]") ) {
			// For "I[5;200]" the split gives "I[5" and "200]": substring(2) strips "I[" to give 5,
			// and cutting the last character from "200]" gives 200.
			ArString minMax = StringUtils.stringSplit( type, VALUES_SEPARATOR);
			if ( minMax.size() >= 2) {
				int min, max;
				try {
					min = Integer.parseInt( minMax.getString( 0).substring( 2));
					String maxStr = minMax.getString( 1);
					maxStr = maxStr.substring( 0, maxStr.length() - 1);
					max = Integer.parseInt( maxStr);
					param = new StudyParameter.ParameterInteger( code, name, defaults, min, max);
				} catch ( NumberFormatException e) {
					throw new RuntimeException( "Invalid study parameter type '" + type + "'" + e);
				}
			} else {
				param = null;
			}
		} else if (type.startsWith( DOUBLE_TOKEN) && type.endsWith( "]") ) {
			// For "D[0.5;10;0.0;0.5]" the fields give min 0.5, max 10, format "0.0" and step 0.5,
			// with the trailing "]" cut before parsing the step.
			ArString minMaxFormatStep = StringUtils.stringSplit( type, VALUES_SEPARATOR);
			if ( minMaxFormatStep.size() >= 4) {
				double min, max, step;
				try {
					min = Double.parseDouble( minMaxFormatStep.getString( 0).substring( 2));
					max = Double.parseDouble( minMaxFormatStep.getString( 1));
					String format = minMaxFormatStep.getString( 2);
					String stepStr = minMaxFormatStep.getString( 3);
					stepStr = stepStr.substring( 0, stepStr.length() - 1);
					step = Double.parseDouble( stepStr);
					param = new StudyParameter.ParameterDouble( code, name, defaults, min, max, format, step);
				} catch ( NumberFormatException e) {
					throw new RuntimeException( "Invalid study parameter type '" + type + "': " + e);
				}
			} else {
				param = null;
			}
		} else {
			// Anything that is not one of the two bracketed forms becomes a custom choice
			// parameter; its type string names a custom type resolved later in
			// postProcessCustomParams.
			param = new StudyParameter.ParameterChoiceCustom( code, name, defaults, type);
		}
		// param is null only when a bracketed type has too few fields.
		if ( param != null) {
			study.addParameter( param);
		} else {
			S.err( "unexpected StudyParameter definition: code=" + code + ", name=" + name + ", type=" + type + ", defaults=" + defaults);
		}
	}

	/**
	 * Parses the custom option types and stops at the next marker token.
	 */
	private String parseCustomTypes( StringTokenizer tok) {
		String nextMarkerToken = null;
		while ( tok.hasMoreTokens()) {
			final String token = tok.nextToken();
			if ( token.startsWith( TOKEN_START)) {
				nextMarkerToken = token;
				break;
			}
			parseCustomType( token);
		}
		return nextMarkerToken;		
	}

	/**
	 * Parses a custom type definition of the form code/secType/values.
	 */
	private void parseCustomType( String param) {
		// "X/A/v1;v2" records values ["v1", "v2"] for code X and security type A.
		ArString fields = StringUtils.stringSplit( param, PARAMS_SEPARATOR);
		if ( fields.size() >= 3) {
			String code = fields.getString( 0);
			String secType = fields.getString( 1);
			ArString values = StringUtils.stringSplit( fields.getString( 2), VALUES_SEPARATOR);
			addCustomType( code, secType, values);
		} else {
			S.err( "unexpected Custom Type definition: '" + param + "'");
		}
	}

	private void addCustomType( String code, String secType, ArString expVals) {
		// Nested map of code to (security type to values); a repeated pair of code and security
		// type replaces the earlier values.
		Hashtable types = (Hashtable) m_customTypes.get( code);
		if ( types == null) {
			types = new Hashtable<Object,Object>();
			m_customTypes.put( code, types);
		}
		types.put( secType, expVals);
	}

	private void postProcessCustomParams() {
		final int studySize = m_studies.size();
		for ( int i = 0; i < studySize; i++) {
			final StudySettings study = (StudySettings) m_studies.get( i);
			final ArrayList params = study.params();
			final int paramSize = params.size();
			for ( int j = 0; j < paramSize; j++) {
				final StudyParameter param = (StudyParameter) params.get( j);
				if ( param.type() == StudyParameter.CHOICE_CUSTOM_TYPE) {
					// The cast relies on CHOICE_CUSTOM_TYPE being the custom choice parameter.
					StudyParameter.ParameterChoiceCustom p = (StudyParameter.ParameterChoiceCustom) param;
					String customType = p.customType();
					// If no custom type with this code was defined, Hashtable.get returns null,
					// and the parameter receives null.
					Hashtable values = (Hashtable) m_customTypes.get( customType);
					p.customValues( values);
				}
			}
		}
	}

}

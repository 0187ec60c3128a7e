<?xml version="1.0" encoding="UTF-8"?>
<!-- Parts shared by the XSL-FO templates of the lab results: a heading and an address. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template name="heading">
    <xsl:param name="text"/>
    <fo:block font-size="14pt" font-weight="bold" space-before="8pt"><xsl:value-of select="$text"/></fo:block>
  </xsl:template>
  <xsl:template name="address">
    <xsl:param name="address"/>
    <fo:block><xsl:value-of select="$address/number"/><xsl:text> </xsl:text><xsl:value-of select="$address/street"/></fo:block>
    <fo:block><xsl:value-of select="$address/country"/><xsl:text>-</xsl:text><xsl:value-of select="$address/zip"/>
      <xsl:text> </xsl:text><xsl:value-of select="$address/locality"/></fo:block>
  </xsl:template>
</xsl:stylesheet>

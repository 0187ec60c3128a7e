<?xml version="1.0" encoding="UTF-8"?>
<!-- Parts shared by the HTML templates of the lab results: an address and a contact. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template name="address">
    <xsl:param name="address"/>
    <div class="address">
      <xsl:value-of select="$address/number"/><xsl:text> </xsl:text><xsl:value-of select="$address/street"/><br/>
      <xsl:value-of select="$address/country"/><xsl:text>-</xsl:text><xsl:value-of select="$address/zip"/>
      <xsl:text> </xsl:text><xsl:value-of select="$address/locality"/>
    </div>
  </xsl:template>
  <xsl:template match="contact">
    <li><xsl:value-of select="name"/><xsl:text> </xsl:text><xsl:value-of select="phone"/></li>
  </xsl:template>
</xsl:stylesheet>
